/*
 * Shows a color picker as an animated popover whose arrow points at the button that opened it.
 * newInstance packs the button's global x and width, plus the picker inputs, into arguments. Once
 * layout gives real sizes, onViewCreated embeds a ColorPickerFragment and showPopover aims the
 * arrow and pivot, then zooms the popup in over a dimmed overlay. updateSelection re-aims the
 * arrow at another button, and animateOut zooms out and then pops the back stack. arrowOffset and
 * pivotX are saved, so a recreated view is restored to the same aim without replaying the
 * entrance.
 */
package com.melvevex.quickview.campaign.pickers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;

import butterknife.ButterKnife;

import com.melvevex.quickview.R;
import com.melvevex.util.Ln;

import java.util.ArrayList;

public class ColorPickerPopoverFragment extends Fragment {
    private static final String BUTTON_GLOBAL_X_KEY = "button_global_x";
    private static final String BUTTON_WIDTH_KEY = "button_width";
    private static final String COLORS_IN_DOCUMENT_KEY = "colors_in_document";
    private static final String EDITED_COLOR_KEY = "edited_color";
    private static final String CURRENT_COLOR_KEY = "current_color";
    private static final String CURRENT_CONTROL_KEY = "current_control";
    private static final String ARROW_OFFSET_KEY = "arrow_offset";
    private static final String POPUP_PIVOT_X_KEY = "popup_pivot_x";
    /**
     * Overlay alpha while the popover is shown; it is also restored directly, without animation,
     * on re-show and re-attach.
     */
    private static final float DIM_ALPHA = .1f;

    protected View overlay;

    protected View popupContainer;

    protected View popoverArrow;

    /**
     * Kept in a field so onDestroyView can unregister it if layout never fired before the view
     * went away.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    /**
     * Absolute x of the arrow at its laid-out position, measured before any translation is
     * applied; every offset is relative to this.
     */
    private float arrowX;
    /**
     * translationX that puts the arrow's center under the button's center.
     */
    private float arrowOffset;
    /**
     * x inside popupContainer about which it scales, kept under the arrow so the popup grows out
     * of it.
     */
    private float pivotX;

    private int animationDuration;

    /**
     * Set once and never cleared, because the fragment is popped when the exit animation ends.
     */
    private boolean animatingOut;

    /**
     * Fragment.instantiate builds the fragment through its no-argument constructor and attaches
     * these arguments, so they survive recreation. buttonGlobalX must use the same frame as
     * getAbsoluteX, which sums view x values up to the root.
     */
    public static ColorPickerPopoverFragment newInstance(Context context, float buttonGlobalX, float buttonWidth,
            ArrayList<Integer> colorsInDocument, EditedColor editedColor,
            int currentColor, int currentControl)
    {
        Bundle args = new Bundle(4);
        args.putFloat(BUTTON_GLOBAL_X_KEY, buttonGlobalX);
        args.putFloat(BUTTON_WIDTH_KEY, buttonWidth);
        args.putIntegerArrayList(COLORS_IN_DOCUMENT_KEY, colorsInDocument);
        args.putSerializable(EDITED_COLOR_KEY, editedColor);
        args.putInt(CURRENT_COLOR_KEY, currentColor);
        args.putInt(CURRENT_CONTROL_KEY, currentControl);
        return (ColorPickerPopoverFragment) Fragment.instantiate(context, ColorPickerPopoverFragment.class.getName(), args);
    }


    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_color_picker_popover, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before any use of overlay, popupContainer or popoverArrow, because these
        // fields are null until then.
        ButterKnife.inject(this, view);

        animationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        //CreateColorPicker fragment
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment existingFragment = fragmentManager.findFragmentById(R.id.color_picker_container);
        // No child picker means a first show; otherwise the child manager has restored the picker
        // and this is a re-show after recreation.
        if (existingFragment == null) {
            Bundle args = this.getArguments();
            ArrayList<Integer> colorsInDocument = args.getIntegerArrayList(COLORS_IN_DOCUMENT_KEY);
            EditedColor editedColor = (EditedColor) args.getSerializable(EDITED_COLOR_KEY);
            int currentColor = args.getInt(CURRENT_COLOR_KEY);
            int currentControl = args.getInt(CURRENT_CONTROL_KEY);

            ColorPickerFragment colorPickerFragment = ColorPickerFragment.newInstance(this.getActivity(), colorsInDocument,
                    editedColor, currentColor, currentControl);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.color_picker_container, colorPickerFragment);
            fragmentTransaction.commit();

            final float buttonGlobalX = args.getFloat(BUTTON_GLOBAL_X_KEY);
            final float buttonWidth = args.getFloat(BUTTON_WIDTH_KEY);

            // Positions and widths are zero until layout, so the aim is computed in a one-shot
            // global layout listener that unregisters itself after the first pass.
            ViewTreeObserver viewTreeObserver = popoverArrow.getViewTreeObserver();
            globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    //get animations started.
                    arrowX = getAbsoluteX(popoverArrow);
                    showPopover(buttonGlobalX, buttonWidth);
                    // removeOnGlobalLayoutListener exists from API 16; older versions only have
                    // the deprecated removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= 16) {
                        popoverArrow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        popoverArrow.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            };
            viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener);
        } else {
            //handle re-show
            overlay.setAlpha(DIM_ALPHA);
            overlay.setVisibility(View.VISIBLE);
            // Uses the values written in onSaveInstanceState, so the arrow is restored without the
            // entrance animation.
            arrowOffset = savedInstanceState.getFloat(ARROW_OFFSET_KEY);
            pivotX = savedInstanceState.getFloat(POPUP_PIVOT_X_KEY);
            ViewTreeObserver viewTreeObserver = popoverArrow.getViewTreeObserver();
            globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    //restore arrow position and popup pivot
                    arrowX = getAbsoluteX(popoverArrow);
                    // arrowX is still re-measured here, so a later updateSelection can compute
                    // offsets against the fresh layout.
                    popoverArrow.setTranslationX(arrowOffset);
                    popupContainer.setPivotX(pivotX);
                    if (Build.VERSION.SDK_INT >= 16) {
                        popoverArrow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        popoverArrow.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            };
            viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener in case the view is destroyed before its first layout pass.
        ViewTreeObserver viewTreeObserver = popoverArrow.getViewTreeObserver();
        if (Build.VERSION.SDK_INT >= 16) {
            viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener);
        } else {
            viewTreeObserver.removeGlobalOnLayoutListener(globalLayoutListener);
        }
    }

    /**
     * Example: button at 300 and 40 wide, arrow at 100 and 20 wide gives 300 − 100 + 20 − 10 =
     * 210.
     */
    private float computeArrowOffset(float buttonGlobalX, float buttonWidth) {
        float pos = buttonGlobalX;

        float arrowOffset = pos - arrowX + buttonWidth / 2f - popoverArrow.getWidth() / 2f;
        Ln.d("color x: " + pos + " arrow x: " + arrowX + " offset: " + arrowOffset);
        return arrowOffset;
    }

    private void showPopover(float buttonGlobalX, float buttonWidth) {
        arrowOffset = computeArrowOffset(buttonGlobalX, buttonWidth);

        // With a 400-wide popup and offset 210, the pivot is 200 + 210 = 410, so scaling is
        // centered on the shifted arrow.
        pivotX = popupContainer.getMeasuredWidth() / 2f + arrowOffset;
        popoverArrow.setTranslationX(arrowOffset);
        popupContainer.setPivotX(pivotX);

        // Only an end value is given, so the overlay fades from its current alpha to DIM_ALPHA.
        ObjectAnimator fade = ObjectAnimator.ofFloat(overlay, "alpha", DIM_ALPHA);
        fade.setDuration(animationDuration);
        // Scale and alpha rise together from half to full; OvershootInterpolator briefly goes past
        // 1 before settling.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(popupContainer, "scaleX", .5f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(popupContainer, "scaleY", .5f, 1f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(popupContainer, "alpha", .5f, 1f);
        AnimatorSet zoomIn = new AnimatorSet();
        zoomIn.playTogether(scaleX, scaleY, alpha);
        zoomIn.setInterpolator(new OvershootInterpolator());
        zoomIn.setDuration(animationDuration);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(zoomIn, fade);
        set.start();
        // Made visible right after starting, so the overlay is shown while its fade to DIM_ALPHA
        // runs.
        this.overlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //Propagate to internal fragments
        FragmentManager fragmentManager = this.getChildFragmentManager();
        // Hands results received by this fragment on to the embedded picker, when one is present.
        Fragment colorPicker = fragmentManager.findFragmentById(R.id.color_picker_container);
        if (colorPicker != null) {
            colorPicker.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // overlay is non-null only if views were already injected; on re-attach it is put straight
        // back to the dimmed visible state.
        if (overlay != null) {
            overlay.setAlpha(DIM_ALPHA);
            overlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saved so the re-show branch of onViewCreated can reapply the aim without recomputing it from
     * the button.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putFloat(ARROW_OFFSET_KEY, arrowOffset);
        outState.putFloat(POPUP_PIVOT_X_KEY, pivotX);
    }

    public void dismiss() {
        animateOut();
    }

    /**
     * The picker's colors change in place. The arrow slides to the new button with an
     * anticipate-overshoot motion, while the pivot jumps at once, because the popup does not
     * animate here.
     */
    public void updateSelection(float buttonGlobalX, float buttonWidth, ArrayList<Integer> colorsInDocument, EditedColor editedColor, int currentColor) {
        FragmentManager fragmentManager = this.getChildFragmentManager();
        ColorPickerFragment colorPicker = (ColorPickerFragment) fragmentManager.findFragmentById(R.id.color_picker_container);
        if (colorPicker != null) {
            colorPicker.updateColors(colorsInDocument, editedColor, currentColor);
        }

        // Relies on arrowX from the last layout pass; calling this before that pass uses an arrowX
        // of 0.
        arrowOffset = computeArrowOffset(buttonGlobalX, buttonWidth);
        pivotX = popupContainer.getMeasuredWidth() / 2f + arrowOffset;
        popupContainer.setPivotX(pivotX);
        ObjectAnimator arrowAnimation = ObjectAnimator.ofFloat(popoverArrow, "translationX", arrowOffset);
        arrowAnimation.setInterpolator(new AnticipateOvershootInterpolator());
        arrowAnimation.setDuration(animationDuration);

        arrowAnimation.start();
    }

    protected void animateOut() {
        // Makes repeated dismiss calls, for example overlay taps during the exit animation, do
        // nothing.
        if (animatingOut) {
            return;
        }
        animatingOut = true;
        ObjectAnimator fade = ObjectAnimator.ofFloat(overlay, "alpha", 0f);
        fade.setDuration(animationDuration);
        // Shrinks to half size and partly fades, with AnticipateInterpolator pulling slightly
        // outward before collapsing.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(popupContainer, "scaleX", .5f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(popupContainer, "scaleY", .5f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(popupContainer, "alpha", .3f);
        AnimatorSet zoomOut = new AnimatorSet();
        zoomOut.playTogether(scaleX, scaleY, alpha);
        zoomOut.setInterpolator(new AnticipateInterpolator());
        zoomOut.setDuration(animationDuration);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(zoomOut, fade);

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                //Dismiss this fragment, since animation is done
                FragmentManager fragmentManager = getFragmentManager();
                // getFragmentManager is null once detached, so the pop is skipped if the fragment
                // left before the animation ended.
                if (fragmentManager != null) {
                    fragmentManager.popBackStack();
                }
            }
        });
        set.start();
    }

    //Compute absolute x pos of the view
    private float getAbsoluteX(View view) {
        // getX includes translationX, so each level adds its left edge plus its translation. For
        // example, a view at 10 inside a parent at 50 inside a root at 0 gives 60.
        float absoluteX = view.getX();
        ViewParent parent = view.getParent();
        while (parent != null) {
            // Stops at the first parent that is not a View, which is the top of the view
            // hierarchy.
            if (!(parent instanceof View)) {
                break;
            }
            View parentView = (View) parent;
            absoluteX += parentView.getX();
            parent = parentView.getParent();
        }

        return absoluteX;
    }
}
