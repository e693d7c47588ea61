/*
 * Connects a Leanback ItemBridgeAdapter's item lifecycle to item-level click, long-click,
 * touch-tap, focus and key callbacks. onBind records each bound holder in viewHolders and installs
 * shared view listeners. Each listener maps its view back to a holder by scanning that list, then
 * reports the container, position, presenter holder and item. onUnbind undoes the focus wrapping
 * and drops the holder, so lookups only see currently bound items. Every adapter callback is also
 * forwarded to an optional proxy after the base call.
 */
package unnamed;

import android.os.SystemClock;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ItemEventDispatcher extends ItemBridgeAdapter.AdapterListener {
	private AppointListener clickListener;
	private View.OnClickListener clickViewListener;

	private FocusListener overstepBorderListener;
	private ItemInteractionListener focusedListener;
	private ItemKeyListener keyListener;

	private ItemLongClickListener longClickListener;
	private View.OnLongClickListener longClickViewListener;
	private int numberOfColumns;
	/**
	 * Optional second adapter listener; every lifecycle callback here is forwarded to it after the
	 * base class handles it.
	 */
	private ItemBridgeAdapter.AdapterListener proxy;
	/**
	 * Minimum gap in milliseconds between handled key presses; with the default 0 no press is
	 * dropped, since the elapsed time cannot be negative.
	 */
	private int keySpeed = 0;
	/**
	 * Uptime of the last key-down that fell through to the built-in navigation; -1 until then,
	 * which disables throttling.
	 */
	private long lastKeyTime = -1;
	private View.OnKeyListener keyViewListener;

	private View.OnTouchListener touchListener;
	private AppointListener touchClickListener;

	/**
	 * Holders currently bound, added in onBind and removed in onUnbind; lookups by view or
	 * position scan it linearly.
	 */
	private List<ItemBridgeAdapter.ViewHolder> viewHolders;

	/**
	 * Defaults to a single column.
	 */
	public ItemEventDispatcher() {
		this(1);
	}
	
	public static View getContainerView(ItemBridgeAdapter.ViewHolder vh) {
		// The item view's parent, i.e. the list or grid containing it; null when no holder is
		// given.
		return vh != null ? (View) vh.itemView.getParent() : null;
	}
	
	/**
	 * Finds the bound holder whose presenter view is exactly this view; null for views that are
	 * not bound, which makes each listener ignore the event.
	 */
	private ItemBridgeAdapter.ViewHolder getViewHolder(View view) {
		if (viewHolders != null && viewHolders.size() > 0) {
			for (ItemBridgeAdapter.ViewHolder holder : viewHolders) {
				if (holder != null && holder.getViewHolder().view == view) {
					return holder;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the item of the first bound holder at this adapter position, or null if no bound
	 * holder has that position.
	 */
	public Object getItem(int pos) {
		if (viewHolders != null && viewHolders.size() > 0) {
			for (ItemBridgeAdapter.ViewHolder holder : viewHolders) {
				if (holder != null && holder.getPosition() == pos) {
					return holder.getItem();
				}
			}
		}

		return null;
	}

	public ItemKeyListener getItemKeyListener() {
		return keyListener;
	}

	public int getNumberOfColumns() {
		return numberOfColumns;
	}
	
	public AppointListener getOnItemViewClickedListener() {
		return clickListener;
	}

	public ItemInteractionListener getOnItemViewFocusedListener() {
		return focusedListener;
	}

	public FocusListener getOverstepBorderListener() {
		return overstepBorderListener;
	}

	/**
	 * Reverse lookup from a presenter holder to its adapter position; -1 if it is not bound.
	 */
	public int getPosition(Presenter.ViewHolder vh) {
		if (viewHolders != null && viewHolders.size() > 0) {
			for (ItemBridgeAdapter.ViewHolder holder : viewHolders) {
				if (holder != null && holder.getViewHolder() == vh) return holder.getPosition();
			}
		}

		return -1;
	}

	public ItemBridgeAdapter.AdapterListener getProxy() {
		return proxy;
	}

	public List<ItemBridgeAdapter.ViewHolder> getViewHolders() {
		return viewHolders;
	}

	@Override
	public void onAddPresenter(Presenter presenter, int type) {
		super.onAddPresenter(presenter, type);
		if (proxy != null) proxy.onAddPresenter(presenter, type);
	}

	@Override
	public void onAttachedToWindow(ItemBridgeAdapter.ViewHolder vh) {
		super.onAttachedToWindow(vh);
		if (proxy != null) proxy.onAttachedToWindow(vh);
	}

	@Override
	public void onBind(ItemBridgeAdapter.ViewHolder vh) {
		super.onBind(vh);
		// Registered before the listeners are attached so that their getViewHolder lookups can
		// find this holder.
		viewHolders.add(vh);
		View view = vh.getViewHolder().view;
		// Items are made clickable and focusable even in touch mode so both clicks and D-pad
		// navigation reach them.
		view.setClickable(true);

		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.setSelected(true);

		view.setOnTouchListener(touchListener);

		view.setOnLongClickListener(longClickViewListener);

		view.setOnClickListener(clickViewListener);

		// Wraps whatever focus listener the presenter set, so the item listener runs first and the
		// original one is still called; onUnbind unwraps it.
		view.setOnFocusChangeListener(new FocusChangeProxy(view.getOnFocusChangeListener()) {
			@Override
			public void onFocusChange(View view, boolean focus) {
				if (focusedListener != null) {
					focusedListener.onItemFocusChanged(getContainerView(vh),
							vh.getViewHolder(),
							vh.getItem(),
							vh.getPosition(),
							focus);
				}
				super.onFocusChange(view, focus);
			}
		});

		view.setOnKeyListener(keyViewListener);

		// Forwarded last, after all listeners are in place.
		if (proxy != null) proxy.onBind(vh);
	}

	@Override
	public void onCreate(ItemBridgeAdapter.ViewHolder vh) {
		super.onCreate(vh);
		if (proxy != null) proxy.onCreate(vh);
	}

	@Override
	public void onDetachedFromWindow(ItemBridgeAdapter.ViewHolder vh) {
		super.onDetachedFromWindow(vh);
		if (proxy != null) proxy.onDetachedFromWindow(vh);
	}

	@Override
	public void onUnbind(ItemBridgeAdapter.ViewHolder vh) {
		super.onUnbind(vh);

		View view = vh.getViewHolder().view;

		// Restoring the wrapped listener keeps proxies from nesting when the view is bound again.
		View.OnFocusChangeListener listener = view.getOnFocusChangeListener();
		if (listener instanceof FocusChangeProxy) {
			view.setOnFocusChangeListener(((FocusChangeProxy) listener).getWrapped());
		}

		if (proxy != null) proxy.onUnbind(vh);
		// Removed after the proxy is told, so the holder is still findable while the proxy handles
		// unbind.
		viewHolders.remove(vh);
	}

	public void setItemKeyListener(ItemKeyListener keyListener) {
		this.keyListener = keyListener;
	}

	/**
	 * Sets the key throttle window; e.g. 200 means a key-down 150 ms after the last handled one is
	 * consumed and ignored.
	 */
	public void setKeySpeed(int milliseconds) {
		keySpeed = milliseconds;
	}

	public void setNumberOfColumns(int numberOfColumns) {
		this.numberOfColumns = numberOfColumns;
	}

	public void setOnItemViewClickedListener(AppointListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setOnItemViewFocusedListener(ItemInteractionListener focusedListener) {
		this.focusedListener = focusedListener;
	}

	public void setOnItemViewLongClickedListener(ItemLongClickListener longClickListener) {
		this.longClickListener = longClickListener;
	}

	public void setOnItemViewTouchClickListener(AppointListener touchClickListener) {
		this.touchClickListener = touchClickListener;
	}

	public void setOverstepBorderListener(FocusListener overstepBorderListener) {
		this.overstepBorderListener = overstepBorderListener;
	}

	public void setProxy(ItemBridgeAdapter.AdapterListener proxy) {
		this.proxy = proxy;
	}
	
	/**
	 * Creates the shared listeners once; every bound view gets the same instances, and they tell
	 * items apart via getViewHolder.
	 */
	public ItemEventDispatcher(int numberOfColumns) {
		this.viewHolders = new ArrayList<ItemBridgeAdapter.ViewHolder>();
		
		this.touchListener = new View.OnTouchListener() {
			// Press coordinates kept from ACTION_DOWN for comparison on ACTION_UP.
			private float downX, downY;

			@Override
			public boolean onTouch(View view, MotionEvent ev) {

				final ItemBridgeAdapter.ViewHolder vh = getViewHolder(view);
				if (vh == null) return false;

				if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					downX = ev.getX();
					downY = ev.getY();
				}
				// a release close to the press point counts as a tap
				if (ev.getAction() == MotionEvent.ACTION_UP) {
					if (Math.abs(downX - ev.getX()) < 50.0F && Math.abs(downY - ev.getY()) < 50.0F) {
						if (touchClickListener != null)
							touchClickListener.onItemClicked(getContainerView(vh), vh.getPosition(), vh.getViewHolder(), vh.getItem());
					}
				}
				// Returns false so the view still gets its normal click and long-click handling.
				return false;
			}
		};
		
		this.longClickViewListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {

				final ItemBridgeAdapter.ViewHolder vh = getViewHolder(view);
				if (vh == null) return false;

				// The long-click result comes from the listener; without one the event is not
				// consumed.
				if (longClickListener != null)
					return longClickListener.onItemLongClicked(getContainerView(vh), vh.getPosition(), vh.getViewHolder(), vh.getItem());
				return false;
			}
		};

		this.clickViewListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				final ItemBridgeAdapter.ViewHolder vh = getViewHolder(view);
				if (vh == null) return;

				if (clickListener != null)
					clickListener.onItemClicked(getContainerView(vh), vh.getPosition(), vh.getViewHolder(), vh.getItem());
			}
		};

		this.keyViewListener = new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, final int code, KeyEvent event) {

				final ItemBridgeAdapter.ViewHolder vh = getViewHolder(view);
				if (vh == null) return false;
				
				// Throttle: with keySpeed 200 and the last handled press at uptime 1000, a
				// key-down at 1150 is consumed, while one at 1250 goes on.
				if (event.getAction() == KeyEvent.ACTION_DOWN && lastKeyTime > 0) {
					if (SystemClock.uptimeMillis() - lastKeyTime < keySpeed)
						return true;
				}
				
				final int pos = vh.getPosition();

				// A custom key listener gets first refusal; if it consumes the event, lastKeyTime
				// is not updated.
				if (keyListener != null && keyListener.onKeyEvent(getContainerView(vh), pos, event, code, vh.getViewHolder(), vh.getItem()))
					return true;

				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// Only presses that reach the built-in navigation start a new throttle window.
					lastKeyTime = SystemClock.uptimeMillis();
					View focus = null;
					// border side passed on: 0 left, 1 top, 2 right, 3 bottom
					switch (code) {
						// Each arrow searches for the next focusable view inside the parent, cast
						// to RecyclerView; when none lies in that direction the border listener is
						// told instead, and the key is consumed either way.
						case KeyEvent.KEYCODE_DPAD_DOWN:
							focus = FocusFinder.getInstance().findNextFocus((RecyclerView) view.getParent(), view,
																			View.FOCUS_DOWN);
							if (focus != null) focus.requestFocus();
							else if (overstepBorderListener != null)
								overstepBorderListener.onOverstepBorder(getContainerView(vh), vh.getViewHolder(),
																		3);
							return true;
						case KeyEvent.KEYCODE_DPAD_LEFT:
							focus = FocusFinder.getInstance().findNextFocus((RecyclerView) view.getParent(), view,
																			View.FOCUS_LEFT);
							if (focus != null) focus.requestFocus();
							else if (overstepBorderListener != null)
								overstepBorderListener.onOverstepBorder(getContainerView(vh), vh.getViewHolder(),
																		0);
							return true;
						case KeyEvent.KEYCODE_DPAD_UP:
							focus = FocusFinder.getInstance().findNextFocus((RecyclerView) view.getParent(), view,
																			View.FOCUS_UP);
							if (focus != null) focus.requestFocus();
							else if (overstepBorderListener != null)
								overstepBorderListener.onOverstepBorder(getContainerView(vh), vh.getViewHolder(),
																		1);
							return true;
						case KeyEvent.KEYCODE_DPAD_RIGHT:
							focus = FocusFinder.getInstance().findNextFocus((RecyclerView) view.getParent(), view,
																			View.FOCUS_RIGHT);
							if (focus != null) focus.requestFocus();
							else if (overstepBorderListener != null)
								overstepBorderListener.onOverstepBorder(getContainerView(vh), vh.getViewHolder(),
																		2);
							return true;
						// Other keys are left to the default handling.
						default:
							return false;
					}
				} else {
					return false;
				}
			}
		};
		
		this.numberOfColumns = numberOfColumns;
	}

	/**
	 * Like getItem, but returns the presenter's holder at that position, or null.
	 */
	public Presenter.ViewHolder getViewHolder(int pos) {
		if (viewHolders != null && viewHolders.size() > 0) {
			for (ItemBridgeAdapter.ViewHolder holder : viewHolders) {
				if (holder != null && holder.getPosition() == pos) {
					return holder.getViewHolder();
				}
			}
		}

		return null;
	}

	/**
	 * Focus listener that forwards to the listener it wraps, if any; onBind subclasses it to
	 * report focus first, and onUnbind uses getWrapped to restore the original.
	 */
	public static class FocusChangeProxy implements View.OnFocusChangeListener {
		private final View.OnFocusChangeListener wrapped;

		public FocusChangeProxy(View.OnFocusChangeListener wrapped) {
			this.wrapped = wrapped;
		}

		public View.OnFocusChangeListener getWrapped() {
			return wrapped;
		}

		@Override
		public void onFocusChange(View view, boolean focus) {
			if (wrapped != null) {
				wrapped.onFocusChange(view, focus);
			}
		}
	}
}
