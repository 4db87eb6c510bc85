/*
 * Compound view that inflates a layout holding a CountDownView and exposes start, reset and a
 * finish callback for it. It keeps its own playing flag: start sets it and reset clears it. The
 * inner view's finish event is only passed on to the registered listener and leaves the flag as it
 * was.
 */
package com.seltalia.smartscan.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.seltalia.smartscan.R;

public class CountDownVideoView extends LinearLayout {

  private CountDownView cdCountVedioView;
  private boolean isPlaying = false;
  private CountDownVideoListener countDownVideoListener;

  public CountDownVideoView(Context context) {
    this(context, null);
  }

  public CountDownVideoView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CountDownVideoView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView(context);
    initListener();
  }

  private void initListener() {
    // The inner listener is installed once in the constructor and reads countDownVideoListener at
    // finish time, so a listener set later still gets the event; if none is set, finish is
    // dropped.
    cdCountVedioView.setOnLoadingFinishListener(new CountDownView.OnLoadingFinishListener() {
      @Override
      public void loadFinish() {
        if (countDownVideoListener != null) {
          countDownVideoListener.finish();
        }
      }
    });
  }

  private void initView(Context context) {
    View inflate = inflate(context, R.layout.view_countdown_vedio, this);
    cdCountVedioView = inflate.findViewById(R.id.cd_count_vedio);
  }

  public boolean isPlaying() {
    return isPlaying;
  }

  public void reset() {
    isPlaying = false;
    cdCountVedioView.reset(0);
  }

  public void setCountDownVideoListener(
      CountDownVideoListener countDownVideoListener) {
    this.countDownVideoListener = countDownVideoListener;
  }

  public void start() {
    cdCountVedioView.start(1);
    isPlaying = true;
  }

  public interface CountDownVideoListener {

    void finish();
  }
}
