/*
 * Wraps a bell button that forwards taps to a CartNotificationListener and plays a vibrate
 * animation on a long press. The listener must be set before the first tap, since the click
 * handler calls it directly.
 */
package de.belvevel.lib.presentation.pdp.cartcomponent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.bitiba.R;

public class CartNotificationView extends RelativeLayout {

    private CartNotificationListener listener;
    private ImageView bellButton;

    public interface CartNotificationListener{
        void onBellTapped();
    }

    public CartNotificationView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    private void onBellClicked(View v){
        listener.onBellTapped();
    }

    private boolean onBellLongClicked(View v){
        Animation bellVibrate = AnimationUtils.loadAnimation(getContext(),
                R.anim.vibrate);
        bellButton.startAnimation(bellVibrate);
        // Returning false leaves the long press unconsumed, so releasing it can still deliver the
        // regular click to the listener.
        return false;
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        // The bell is looked up once inflation is done; both handlers rely on bellButton being set
        // here.
        bellButton = findViewById(R.id.bell_btn);
        bellButton.setOnClickListener(
                this::onBellClicked
        );

        bellButton.setOnLongClickListener(
                this::onBellLongClicked
        );
    }

    public void setCartNotificationViewListener(CartNotificationListener listener){
        this.listener = listener;
    }
}
