/*
 * Holds a toast's duration, gravity, offsets, margins and view, and hands show and cancel to a
 * ToastWindow built from the activity and this object. setView looks up the message TextView
 * inside the given view, and both setText overloads write into it, so any text set before a view
 * is given is dropped.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

public final class ToastImpl implements ToastApi {
  private final ToastWindow toastHandler;
  private int duration;
  private int gravity;
  private int xOffset;
  private int yOffset;
  private float horizontalMargin;
  private float verticalMargin;
  private View view;
  private TextView messageView;

  /**
   * Each instance gets its own window, built with the activity and this object.
   */
  public ToastImpl(Activity activity) {
    toastHandler = new ToastWindow(activity, this);
  }

  @Override
  public void cancel() {
    toastHandler.hide();
  }

  @Override
  public int getDuration() {
    return duration;
  }

  @Override
  public int getGravity() {
    return gravity;
  }

  @Override
  public float getHorizontalMargin() {
    return horizontalMargin;
  }

  @Override
  public float getVerticalMargin() {
    return verticalMargin;
  }

  @Override
  public View getView() {
    return view;
  }

  @Override
  public int getXOffset() {
    return xOffset;
  }

  @Override
  public int getYOffset() {
    return yOffset;
  }

  @Override
  public void setDuration(int duration) {
    this.duration = duration;
  }

  @Override
  public void setGravity(int gravity, int xOffset, int yOffset) {
    this.gravity = gravity;
    this.xOffset = xOffset;
    this.yOffset = yOffset;
  }

  @Override
  public void setMargin(float horizontalMargin, float verticalMargin) {
    this.horizontalMargin = horizontalMargin;
    this.verticalMargin = verticalMargin;
  }

  /**
   * The string comes from the view's resources, so nothing happens until setView has been given a
   * non-null view.
   */
  @Override
  public void setText(int resId) {
    if (view == null) {
      return;
    }
    setText(view.getResources().getString(resId));
  }

  @Override
  public void setView(View view) {
    this.view = view;
    // Clearing the view also clears messageView, so setText after setView(null) does nothing.
    if (view == null) {
      messageView = null;
      return;
    }
    // findMessageView is the default method of ToastApi
    messageView = findMessageView(view);
  }

  @Override
  public void show() {
    toastHandler.show();
  }

  /**
   * Does nothing when no message view has been found.
   */
  @Override
  public void setText(CharSequence s) {
    if (messageView == null) {
      return;
    }
    messageView.setText(s);
  }

}
