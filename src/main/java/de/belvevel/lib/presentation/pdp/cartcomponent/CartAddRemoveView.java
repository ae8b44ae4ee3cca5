/*
 * Shows a product's cart quantity in one frame that switches between three scenes sharing a single
 * root: a plain cart button, a minus/count/plus control, and a bell button. Each scene's enter
 * action looks up and wires the views of the newly entered layout, so the view fields point at
 * whichever scene was last entered. The count lives in cartCount. User taps change it by one and
 * report the new value to the listener, while setInitialCartValue and setSelectedCartValue set it
 * from outside without notifying anyone. The listener must be set before any tap or decrementCount
 * call, since it is called without a null check.
 */
package de.belvevel.lib.presentation.pdp.cartcomponent;

import android.content.Context;
import android.transition.Scene;
import android.transition.TransitionInflater;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.bitiba.R;

import app.ui.ShareHelper;

import app.cart.errors.CartResponseParser;

/**
 * A view that manages product count changes.
 * Starts off as a cart button,
 * controlled by transitions that change it to [-] N [+]
 */
public class CartAddRemoveView extends FrameLayout implements CartResponseParser.CartValueView {
    private Scene defaultScene;
    private Scene addRemoveScene;
    private Scene notificationScene;

    private ViewGroup sceneRoot;
    private ImageView cartButton;
    private TextView cartCountView;
    private ImageView removeButton;
    private ImageView addButton;
    private ImageView bellButton;

    private TransitionManager transitionManager;
    private CartAddRemoveListener listener;

    /**
     * Current quantity. User taps keep it at zero or above, but setSelectedCartValue may store any
     * value.
     */
    private int cartCount;

    public interface CartAddRemoveListener {
        void onCountIncreased(CartAddRemoveView view, int newCount, boolean increased);
        void onCountDecreased(CartAddRemoveView view, int newCount);
        void onNotificationRequested();
    }

    public CartAddRemoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // root view that hosts the scene transitions
        sceneRoot = findViewById(R.id.scene_root_addremove);

        // The scenes must exist before the default one is entered. Entering it runs
        // bindCartButton, so the cart button is clickable from the start.
        ensureScenes();

        defaultScene.enter();

        // transitionManager is created only here, so no method that transitions may run before
        // inflation finishes.
        transitionManager = TransitionInflater.from(getContext())
                .inflateTransitionManager(R.transition.scene_transition_manager, sceneRoot);
    }

    /**
     * Called when the cartButton is clicked.
     */
    private void onCartButtonClicked(View v) {
        showAddRemoveAndIncrement();
        cartCountView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
    }

    //transitions to addRemoveScene
    private void showAddRemoveAndIncrement() {
        // The transition comes first: entering the scene runs bindAddRemoveScene, which sets
        // cartCountView, so setCartValue below finds the view. Starting from a count of 0, the
        // first tap shows 1.
        transitionManager.transitionTo(addRemoveScene);
        setCartValue(++cartCount);
        listener.onCountIncreased(this, cartCount, true);
    }

    private void incrementCount(){
        setCartValue(++cartCount);
        listener.onCountIncreased(this, cartCount, true);
    }

    private void ensureScenes(){
        if (defaultScene == null) {
            defaultScene = Scene.getSceneForLayout(sceneRoot, R.layout.cart_default_scene, getContext());
            defaultScene.setEnterAction(this::bindCartButton);
        }

        if (addRemoveScene == null) {
            addRemoveScene = Scene.getSceneForLayout(sceneRoot, R.layout.cart_addremove_scene, getContext());
            addRemoveScene.setEnterAction(this::bindAddRemoveScene);
        }

        if (notificationScene == null) {
            notificationScene =
                    Scene.getSceneForLayout(sceneRoot, R.layout.view_notification_cart, getContext());
            notificationScene.setEnterAction(this::bindNotificationScene);
        }
    }

    private void bindCartButton(){
        cartButton = defaultScene.getSceneRoot().findViewById(R.id.cart_button);
        cartButton.setOnClickListener(v -> this.onCartButtonClicked(v));
    }

    private void onRemoveClicked(View v){
        // Without a network connection the tap is ignored, and both the count and the listener are
        // left untouched.
        if(ShareHelper.isNetworkAvailable(getContext())) {
            decrementCount();
            cartCountView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        }
    }

    private void onAddClicked(View v){
        if(ShareHelper.isNetworkAvailable(getContext())) {
            incrementCount();
            cartCountView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        }
    }
    //binds the views of the AddRemoveScene
    private void bindAddRemoveScene(){

        ViewGroup sceneRootCurrentScene = addRemoveScene.getSceneRoot();
        cartCountView = sceneRootCurrentScene.findViewById(R.id.addremove_input);
        removeButton = sceneRootCurrentScene.findViewById(R.id.remove_button);
        addButton = sceneRootCurrentScene.findViewById(R.id.add_button);
        removeButton.setOnClickListener(
                this::onRemoveClicked
        );
        addButton.setOnClickListener(this::onAddClicked
        );
    }

    /**
     * Forwards a click on the bell to the listener.
     */
    private void onBellClicked(View v){
        listener.onNotificationRequested();
    }

    private void bindNotificationScene(){
        bellButton = notificationScene.getSceneRoot().findViewById(R.id.bell_btn);
        bellButton.setOnClickListener(this::onBellClicked);
    }
    /**
     * Set the cartCountView text for the current count of actions.
     * @param count the current count
     */
    private void setCartValue(int count) {
        // This stays null until the add/remove scene has been entered once; until then the count
        // is simply not displayed.
        if (cartCountView != null) {
            if (count > 0) {
                cartCountView.setVisibility(VISIBLE);
                cartCountView.setText(String.valueOf(count));
            } else {
                // INVISIBLE keeps the view's layout space while hiding a zero or negative count.
                cartCountView.setVisibility(INVISIBLE);
            }
        }
    }

    public int getCartProductCount(){
        return cartCount;
    }

    public void decrementCount() {
        // The count is clamped at zero. The listener is still told the count even when it was
        // already zero.
        if (cartCount > 0) {
            cartCount--;
        }
        // Example: going from 1 to 0 hides the number and returns to the cart button scene. That
        // scene's enter action rebinds cartButton before focus is sent to it.
        if (cartCount == 0) {
            setCartValue(cartCount);
            transitionManager.transitionTo(defaultScene);
            cartButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        } else {
            setCartValue(cartCount);
        }
        listener.onCountDecreased(this, cartCount);
    }

    public void showNotificationScene(){
        transitionManager.transitionTo(notificationScene);
    }

    public void setCartAddRemoveViewListener(CartAddRemoveListener listener) {
        this.listener = listener;
    }

    /**
     * Set the initial cart value
     * @param value the value to set the initial count
     */
    public void setInitialCartValue(int value) {
        // Values of zero or less are ignored, leaving the current scene and count as they are. The
        // listener is not notified.
        if (value > 0) {
            cartCount = value;
            transitionManager.transitionTo(addRemoveScene);
            setCartValue(cartCount);
        }
    }

    @Override
    public void setSelectedCartValue(int value) {
        // Unlike setInitialCartValue, any value is stored here, including zero, which switches
        // back to the cart button. No listener call is made.
        cartCount = value;
        if (value > 0) {
            transitionManager.transitionTo(addRemoveScene);
        } else {
            transitionManager.transitionTo(defaultScene);
        }
        setCartValue(cartCount);
    }
}
