package soldador.com.lockblock;

import android.os.CountDownTimer;
import android.webkit.WebView;

/**
 * Clase para el scroll automatico de un WebView.
 */
public class ScrollTimer extends CountDownTimer {

    private WebView webView;

    public ScrollTimer(WebView webView, long interval) {
        // Long.MAX_VALUE keeps it ticking indefinitely. interval is the time between ticks, and
        // each tick scrolls down 4 px.
        super(Long.MAX_VALUE, interval);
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
