/*
 * Shows a product's cart quantity as either a cart button or a dropdown of counts: two scenes
 * sharing one root, swapped by a TransitionManager. Entering the dropdown scene rebuilds the
 * spinner from items, whose entries are parsed as integers when selected. A user selection is
 * reported to the listener as the new count, and a selection of 0 also returns to the cart button.
 * setInitialCartValue and setSelectedCartValue drive the same scenes from outside without
 * notifying the listener.
 */
package de.belvevel.lib.presentation.pdp.cartcomponent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.transition.Scene;
import android.transition.TransitionInflater;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;

import de.bitiba.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.cart.errors.CartResponseParser;

/**
 * A view that manages product count changes.
 * Starts off as a cart button,
 * controlled by transitions that change it to a dropdown of counts
 */
public class CartDropDownView extends FrameLayout implements CartResponseParser.CartValueView {
    private Scene defaultScene;
    private Scene dropdownScene;

    private ViewGroup sceneRoot;
    private TransitionManager transitionManager;
    private ImageView cartButton;
    private Spinner spinner;
    private ImageView dropdownButton;
    private CartDropDownListener listener;
    private List<String> items;
    /**
     * The last count picked in the spinner. Only onItemSelected writes it, so values set from
     * outside are not reflected here.
     */
    private int selectedValue;
    /**
     * Lets the anonymous selection listener pass this view to the listener callback.
     */
    CartDropDownView self = this;

    public static void detachSpinnerFromWindow(Spinner spinner) {
        try {
            // Looks up Spinner's non-public onDetachedFromWindow by reflection and runs it on the
            // given spinner. Any failure is printed and otherwise ignored.
            Method m = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
            m.setAccessible(true);
            m.invoke(spinner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public interface CartDropDownListener {
        void onValueChanged(CartDropDownView view, int newCount, boolean increased);
    }

    public  CartDropDownView(Context context, AttributeSet attrs){
            super(context, attrs);

    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        sceneRoot = findViewById(R.id.scene_root_dropdown);

        ensureScenes();
        defaultScene.enter();

        transitionManager = TransitionInflater.from(getContext())
                .inflateTransitionManager(R.transition.scene_transition_manager, sceneRoot);

        // setSpinnerItems replaces this list. The adapter is built over whichever list is current
        // at the moment the dropdown scene is entered.
        items = new ArrayList<>();
    }

    private void ensureScenes(){
        if (defaultScene == null) {
            defaultScene =
                    Scene.getSceneForLayout(sceneRoot, R.layout.cart_default_scene, getContext());
            defaultScene.setEnterAction(this::bindCartButton);
        }

        if (dropdownScene == null) {
            dropdownScene =
                    Scene.getSceneForLayout(sceneRoot, R.layout.cart_dropdown_scene, getContext());
            dropdownScene.setEnterAction(this::bindDropdownScene);
        }
    }

    /**
     * Called when the cartButton is clicked.
     */
    private void onCartButtonClicked(View v){
        // Entering the dropdown scene runs bindDropdownScene first, so spinner refers to the new
        // layout's spinner before focus is sent to it.
        transitionManager.transitionTo(dropdownScene);
        spinner.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindCartButton(){
        cartButton = defaultScene.getSceneRoot().findViewById(R.id.cart_button);
        cartButton.setOnClickListener(v -> this.onCartButtonClicked(v));
    }


    /**
     * Click on the dropdown arrow opens the dropdown
     */
    @SuppressLint("ClickableViewAccessibility")
    private void onDropdownButtonClicked(View v){
        spinner.performClick();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindDropdownScene(){
        ViewGroup sceneRootCurrentScene = dropdownScene.getSceneRoot();
        // The scene layout is inflated anew on every entry, so the spinner, its adapter and its
        // listeners are rebuilt each time the dropdown appears.
        spinner = dropdownScene.getSceneRoot().findViewById(R.id.dropdown_input);
        populateSpinner();
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The entry text is parsed as a plain integer. The listener receives that value,
                // not the position.
                selectedValue = Integer.parseInt(items.get(position));
                // A value of 0 means removal: the listener gets 0, focus moves to the cart button,
                // and the view returns to the default scene.
                if(selectedValue == 0){
                    spinner.performClick();
                    listener.onValueChanged(self ,0, true);
                    cartButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                    transitionManager.transitionTo(defaultScene);
                }else{
                    listener.onValueChanged(self ,selectedValue, true);
                    spinner.setContentDescription(items.get(position));
                    spinner.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        dropdownButton = sceneRootCurrentScene.findViewById(R.id.dropdown_button);
        dropdownButton.setOnClickListener(this::onDropdownButtonClicked
        );

    }


    /**
     * Fill the spinner with the items and select the second entry.
     */
    private void populateSpinner() {
        if(items != null){
            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                    getContext(),
                    android.R.layout.simple_spinner_dropdown_item,
                    items
            );
            spinner.setAdapter(adapter);
            spinner.setSelection(1);
        }
    }

    /**
     * Show the current count in the spinner.
     * @param count the current count
     */
    private void setCartValue(int count) {
        // A positive count needs spinner to be bound, so callers enter the dropdown scene first.
        // Only the non-positive branch checks for null.
        if (count > 0) {
            spinner.setVisibility(VISIBLE);
            // A count past the last entry gets the entries up to it, so the spinner shows the count
            // and reports it unchanged: selecting a missing entry makes the adapter throw.
            ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinner.getAdapter();
            // Example: with eleven entries (positions 0 to 10) and a count of 12, "11" and "12"
            // are appended. The adapter was built over items, so the new entries can also be read
            // through items.get in onItemSelected.
            while (adapter != null && adapter.getCount() <= count) {
                adapter.add(String.valueOf(adapter.getCount()));
            }
            // Passing false skips the selection animation.
            spinner.setSelection(count, false);
        } else {
            if (spinner != null) {
                spinner.setVisibility(INVISIBLE);
            }
        }
    }

    public int getSelectedItemValue(){
        return selectedValue;
    }

    public void setCartDropDownViewListener(CartDropDownListener listener) {
        this.listener = listener;
    }

    /**
     * Set the initial cart value
     * @param value the value to set the initial count
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setInitialCartValue(int value) {
        if (value > 0) {
            // The transition comes first so that bindDropdownScene sets spinner and its adapter
            // before setCartValue uses them. Values of zero or less do nothing.
            transitionManager.transitionTo(dropdownScene);
            defaultScene.exit();
            // setCartValue adds the entries up to a value past the last one, so selecting it
            // does not throw.
            setCartValue(value);
            // performClick opens the dropdown, and then the reflective detach call runs on the
            // spinner.
            spinner.performClick();
            detachSpinnerFromWindow(spinner);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setSelectedCartValue(int value) {
        // Unlike setInitialCartValue, this method also handles zero and below. Neither method
        // notifies the listener.
        if (value > 0) {
            transitionManager.transitionTo(dropdownScene);
            setCartValue(value);
            spinner.performClick();
            detachSpinnerFromWindow(spinner);
            defaultScene.exit();
        }else{
            // For zero or less, the spinner is hidden if it exists, then the default scene is
            // re-entered and transitioned to, which rebinds the cart button.
            setCartValue(value);
            defaultScene.enter();
            transitionManager.transitionTo(defaultScene);
        }
    }

    public void setSpinnerItems(List<String> items) {
        this.items = items;
    }
}
