/*
 * A FrameLayout that fills its parent and stacks a help label, a centred add button, a
 * StickerImageView and, optionally, a foreground image above them. The container has an edit mode:
 * the sticker accepts touch, its hint items show and the background uses the ban_transparent mask.
 * A tap on the help label toggles edit mode. A tap on the sticker or on the container itself only
 * leaves it. Giving the sticker an image through setImageBitmap, setImageDrawable or
 * setImageResource enters edit mode through setAllHide(true). addFgImg and bringFgViewToFront keep
 * the help label above the foreground image.
 */
package com.seltalia.smartscan.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltalia.smartscan.R;
import com.seltalia.smartscan.ui.widgets.stickerview.StickerImageView;

public class StickerContainer extends FrameLayout {

    //添加按钮
    private ImageView addImageView;
    //贴纸
    private StickerImageView stickerImageView;
    //最后覆盖一层ImageView
    private ImageView fgImageView;
    //帮助按钮
    private TextView textView;
    //状态
    private boolean isDelete = false;
    /**
     * Each of the three constructors ends in init, so a container built in code and one inflated
     * from XML get the same children and listeners.
     */
    public StickerContainer(Context context) {
        super(context);
        init(context);
    }

    public StickerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StickerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        setBackgroundColor(Color.TRANSPARENT);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        addImageView = new ImageView(context);
        addImageView.setImageResource(R.drawable.ic_add_img);
        stickerImageView = new StickerImageView(context);
        LayoutParams stickerParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);

        textView = new TextView(context);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_help);

        // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
        // to its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, drawable, null, null);
        textView.setText("帮助");
        textView.setTextColor(getResources().getColor(R.color.white));
        // The add button is centred, and the help label uses its own params with bottom-right
        // gravity.
        LayoutParams addParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        addParams.gravity = Gravity.CENTER;
        LayoutParams helpParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        helpParams.gravity = Gravity.BOTTOM|Gravity.RIGHT;
        // The margins are in pixels, so the label sits 60 px from the right edge and 30 px from
        // the bottom.
        helpParams.setMargins(0,0,60,30);
        // FrameLayout draws later children on top, so after these three calls the sticker lies
        // above the add button and the help label.
        addView(textView,helpParams);
        addView(addImageView,addParams);
        addView(stickerImageView,stickerParams);
        // These steps settle the start state. The mask and touch are switched on first, then
        // setAllHide(false) overrides them, so the label starts invisible, touch is off, hints and
        // controls are hidden and the mask is off.
        addImageView.setVisibility(GONE);
        setShowMask(true);
        stickerImageView.setCanTouch(true);
        setAllHide(false);
        // Flips edit mode on the sticker's current getCanTouch value. Touch, mask and hint items
        // always change together.
        textView.setOnClickListener(v -> {
            if (stickerImageView == null){
                return;
            }
            if (!stickerImageView.getCanTouch()){
                stickerImageView.setCanTouch(true);
                setShowMask(true);
                stickerImageView.setHintItemsHidden(false);
            }else{
                stickerImageView.setCanTouch(false);
                setShowMask(false);
                stickerImageView.setHintItemsHidden(true);
            }
        });

        addImageView.setOnClickListener(v -> {
            if (iAddClickListener != null){
                iAddClickListener.add();
            }
        });

        // A tap on the sticker only leaves edit mode. Re-entering edit mode is left to the help
        // label or setAllHide(true).
        stickerImageView.setOnClickListener(v -> {
            if (stickerImageView == null){
                return;
            }
            if (stickerImageView.getCanTouch()){
                stickerImageView.setCanTouch(false);
                setShowMask(false);
                stickerImageView.setHintItemsHidden(true);
            }
        });

        // A tap on an uncovered part of the container leaves edit mode the same way.
        this.setOnClickListener(v -> {
            if (stickerImageView == null){
                return;
            }
            if (stickerImageView.getCanTouch()){
                stickerImageView.setCanTouch(false);
                setShowMask(false);
                stickerImageView.setHintItemsHidden(true);
            }
        });

    }

    /**
     * Only the background colour changes between the two colour resources. No child view is
     * affected.
     */
    private void setShowMask(boolean isShow){
        if (isShow){
            setBackgroundColor(getResources().getColor(R.color.ban_transparent));
        }else{
            setBackgroundColor(getResources().getColor(R.color.full_transparent));
        }
    }

    /**
     * The previous foreground is removed first, so at most one is attached. Added last, it covers
     * the sticker. Bringing the label to front keeps help visible and tappable above it.
     */
    public void addFgImg(Bitmap bitmap){
        removeFgImg();
        fgImageView = new ImageView(getContext());
        addView(fgImageView);
        fgImageView.setClickable(false);
        fgImageView.setImageBitmap(bitmap);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        fgImageView.setLayoutParams(params);
        fgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        textView.bringToFront();
    }

    /**
     * The new sticker is added last, so it sits on top and starts touchable. getStickerImageView
     * and the other methods act on it from now on.
     */
    public void addStickerImageView(){
        stickerImageView = null;
        stickerImageView = new StickerImageView(getContext());
        addView(stickerImageView);
        stickerImageView.setCanTouch(true);
        stickerImageView.setOnClickListener(v -> {
            if (stickerImageView.getCanTouch()){
                stickerImageView.setCanTouch(false);
                setShowMask(false);
                stickerImageView.setHintItemsHidden(true);
            }
        });
    }

    /**
     * Does nothing until addFgImg has run.
     */
    public void bringFgViewToFront(){
        if (fgImageView != null){
            fgImageView.bringToFront();
            textView.bringToFront();
        }
    }

    public StickerImageView getStickerImageView() {
        return stickerImageView;
    }

    public void hideAddImage(){
        addImageView.setVisibility(GONE);
    }

    /**
     * Set to true by showAddImage. No method in this class sets it back to false.
     */
    public boolean isDelete() {
        return isDelete;
    }

    public void removeFgImg(){
        if (fgImageView != null){
            removeView(fgImageView);
            fgImageView = null;
        }
    }

    /**
     * True enters edit mode with label, hints, controls and mask shown. False hides all of them
     * and turns touch off.
     */
    public void setAllHide(boolean isOpen){
        if (isOpen){
            textView.setVisibility(VISIBLE);
            if (stickerImageView != null){
                stickerImageView.setCanTouch(true);
                stickerImageView.setHintItemsHidden(false);
                stickerImageView.setControlItemsHidden(false);
            }
            setShowMask(true);
        }else{
            textView.setVisibility(INVISIBLE);
            if (stickerImageView != null){
                stickerImageView.setCanTouch(false);
                stickerImageView.setHintItemsHidden(true);
                stickerImageView.setControlItemsHidden(true);
            }
            setShowMask(false);
        }
    }
    /**
     * Both branches leave edit mode and hide the label and hints. The flag only decides whether
     * the sticker's control items stay visible.
     */
    public void setControlHide(boolean isDelete){
        if(isDelete){
            textView.setVisibility(INVISIBLE);
            stickerImageView.setCanTouch(false);
            stickerImageView.setHintItemsHidden(true);
            stickerImageView.setControlItemsHidden(false);
        }else{
            textView.setVisibility(INVISIBLE);
            stickerImageView.setCanTouch(false);
            stickerImageView.setHintItemsHidden(true);
            stickerImageView.setControlItemsHidden(true);
        }
        setShowMask(false);
    }

    /**
     * While this is null, taps on the add button do nothing.
     */
    private IAddClickListener iAddClickListener;
    public void setIAddClickListener(IAddClickListener iAddClickListener) {
        this.iAddClickListener = iAddClickListener;
    }

    public void setImageBitmap(Bitmap bitmap){
        stickerImageView.setImageBitmap(bitmap);
        setAllHide(true);
    }
    public void setImageDrawable(Drawable drawable){
        stickerImageView.setImageDrawable(drawable);
        setAllHide(true);
    }

    public void setImageResource(int id){
        stickerImageView.setImageResource(id);
        setAllHide(true);
    }

    /**
     * Shows the add button and records the flag read by isDelete.
     */
    public void showAddImage(){
        isDelete = true;
        addImageView.setVisibility(VISIBLE);
    }

    public interface IAddClickListener{
        void add();
    }
}
