/*
 * A dialog that closes on any touch, swallowing any error from dismiss, and ignores the back
 * button; every touch is reported as consumed.
 */
package soldador.com.lockblock;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;

public class  DismissDialog extends Dialog {

    public DismissDialog(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {dismiss();} catch (Exception e) {}
        return true;
    }

    //Prevenir un cierre al precionar regresar
    @Override
    public void onBackPressed() {

    }
}
