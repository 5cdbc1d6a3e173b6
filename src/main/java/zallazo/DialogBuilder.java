/*
 * Builds an AlertDialog whose icon, cancelable flag and neutral button come from the public
 * alertParams. They are copied onto the builder only when show() runs, so a setter call made
 * earlier for any of those three is overwritten.
 */
package zallazo;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * AlertDialog builder whose icon, cancelable flag and extra (neutral) button are set through its
 * params before show().
 */
public class DialogBuilder extends AlertDialog.Builder
{
    public final Params alertParams = new Params();

    public DialogBuilder(Context context)
    {
        super(context);
    }

    @Override
    public AlertDialog show()
    {
        setIcon(alertParams.iconId);
        setCancelable(alertParams.cancelable);
        setNeutralButton(alertParams.neutralButtonText, alertParams.neutralButtonListener);
        return super.show();
    }

    public static class Params
    {
        public int iconId;
        /**
         * Defaults to true: a dialog stays cancelable unless a caller clears this before show().
         */
        public boolean cancelable = true;
        public CharSequence neutralButtonText;
        public DialogInterface.OnClickListener neutralButtonListener;
    }
}
