package soldador.com.lockblock;

import android.os.CountDownTimer;
import android.webkit.WebView;

/**
 * Clase para el scroll automatico de un WebView.
 */
public class ScrollTimer extends CountDownTimer {

    private WebView webView;

    public ScrollTimer(WebView webView, long duration) {
        // Long.MAX_VALUE keeps it ticking indefinitely. duration is the tick interval, and each
        // tick scrolls down 4 px.
        super(Long.MAX_VALUE, duration);
        this.webView = webView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        webView.scrollTo(webView.getScrollX(), webView.getScrollY() + 4);
    }

    @Override
    public void onFinish() {

    }
}
