/*
 * Progress dialog with its own layout: a message line and four dots that a single animator from
 * resources pulses one at a time. onCreate builds the views and the animator, show starts it, the
 * end listener moves it from dot to dot while the dialog shows, and dismiss cancels it. setMessage
 * stores the text, so a message set before the views exist is applied in onCreate.
 */
package cn.ixbenix.instrument.hart.ui.base;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.ixbenix.instrument.hart.DrawableRes;
import cn.ixbenix.instrument.hart.LayoutIds;
import cn.ixbenix.instrument.hart.ViewIds;

public class AnimatedProgressDialog extends ProgressDialog {
    TextView messageView;
    Context context;
    CharSequence message = null;
    Animator dotAnimator;
    View dotFirst;
    View dotSecond;
    View dotThird;
    View dotFourth;
    /**
     * The dot the animator currently targets; the listener compares it with the four dots to pick
     * the next one.
     */
    View currentDot;

    public AnimatedProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // super.dismiss runs first, so isShowing is already false when cancel fires
        // onAnimationEnd, and the listener does not restart on the next dot.
        dotAnimator.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.loadingDialog);
        dotFirst = findViewById(ViewIds.dotFirst);
        dotSecond = findViewById(ViewIds.dotSecond);
        dotThird = findViewById(ViewIds.dotThird);
        dotFourth = findViewById(ViewIds.dotFourth);
        messageView = findViewById(ViewIds.loadingMessage);
        messageView.setText(message);
        dotAnimator = AnimatorInflater.loadAnimator(context, DrawableRes.loadingDot);
        dotAnimator.setTarget(dotFirst);
        currentDot = dotFirst;
        // While the dialog shows, each end moves the same animator to the next dot and restarts it:
        // first, second, third, fourth, then back to the first.
        dotAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // dismiss cancels the animator, which ends here too; the dots stop with the dialog.
                if (!isShowing()) {
                    return;
                }
                if (currentDot.equals(dotFirst)) {
                    animation.setTarget(dotSecond);
                    currentDot = dotSecond;
                    animation.start();
                } else if (currentDot.equals(dotSecond)) {
                    animation.setTarget(dotThird);
                    currentDot = dotThird;
                    animation.start();
                } else if (currentDot.equals(dotThird)) {
                    animation.setTarget(dotFourth);
                    currentDot = dotFourth;
                    animation.start();
                } else if (currentDot.equals(dotFourth)) {
                    animation.setTarget(dotFirst);
                    currentDot = dotFirst;
                    animation.start();
                }
                super.onAnimationEnd(animation);
            }
        });
    }

    @Override
    public void setMessage(CharSequence message) {
        // Does not call super; the text is stored, and shown by messageView once onCreate has set it.
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    @Override
    public void show() {
        super.show();
        // super.show runs first because the first show triggers onCreate, which creates
        // dotAnimator.
        dotAnimator.start();
    }
}
