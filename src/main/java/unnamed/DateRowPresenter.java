/*
 * Supplies the item presenter for a vertical list of dates. ListBridgeAdapter gets a
 * DateItemPresenter from createItemPresenter. That presenter inflates each row at a height read
 * once in the constructor, then fills the row's two text views from a DateItem's date and week
 * fields.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.qy.kktv.R;
import com.qy.kktv.home.d.DateItem;

public class DateRowPresenter extends ListBridgeAdapter {

    /**
     * Row height in pixels. getDimension returns a float and the cast drops the fraction, so 48.7
     * becomes 48.
     */
    private int itemHeight;

    public DateRowPresenter(Context context) {
        itemHeight = (int) context.getResources().getDimension(R.dimen.sub_item_height);
    }

    @Override
    protected Presenter createItemPresenter() {
        return new DateItemPresenter();
    }

    /**
     * Non-static, so the rows it creates can read the outer itemHeight.
     */
    public class DateItemPresenter extends Presenter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_date, parent, false);
            // With a parent passed and attachToRoot false, the inflater gives the view layout
            // params when the layout declares them. A full-width one is built only if none exist.
            // Either way the height becomes itemHeight.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            } else {
                lp.height = itemHeight;
            }
            view.setLayoutParams(lp);
            return new DateViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object object) {
            if (viewHolder == null || object == null) {
                return;
            }
            // Any other item type is skipped, so a recycled holder keeps the text it showed
            // before.
            if (object instanceof DateItem) {
                DateViewHolder holder = (DateViewHolder)viewHolder;
                DateItem dateItem = (DateItem)object;
                holder.dateText.setText(dateItem.mDate);
                holder.weekText.setText(dateItem.mWeek);
            }

        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }

    }

    public static class DateViewHolder extends Presenter.ViewHolder {

        private TextView dateText;
        private TextView weekText;
        DateViewHolder(View view) {
            super(view);
            weekText = view.findViewById(R.id.date_item_week);
            dateText = view.findViewById(R.id.date_item_date);
        }
    }
}
