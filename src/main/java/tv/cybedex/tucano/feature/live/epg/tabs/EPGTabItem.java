/*
 * Models one day tab of an EPG day strip as a FastAdapter item, holding a base date and a day
 * offset that together give the day shown. Both the view holder and formatDayLabel render the day
 * at baseDate plus dayOffset: offsets -1, 0 and 1 get fixed yesterday, today or tomorrow strings,
 * other offsets a capitalised weekday name. The setters return the item so calls can be chained.
 */
package tv.cybedex.tucano.feature.live.epg.tabs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import com.mikepenz.fastadapter.FastAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.mikepenz.fastadapter.items.AbstractItem;

import org.joda.time.DateTime;

import utils.DateHelper;
import utils.LocaleHelper;

public class EPGTabItem extends AbstractItem<EPGTabItem, EPGTabItem.ViewHolder> {


    private DateTime baseDate;
    /**
     * Days counted from baseDate; negative values point to earlier days.
     */
    private int dayOffset;

    public DateTime getBaseDate() {
        return baseDate;
    }

    public int getDayOffset() {
        return dayOffset;
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    public EPGTabItem setBaseDate(DateTime baseDate) {
        this.baseDate = baseDate;
        return this;
    }

    public EPGTabItem setDayOffset(int dayOffset) {
        this.dayOffset = dayOffset;
        return this;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_epg_tab;
    }

    @Override
    public int getType() {
        return R.id.item_epg_tab;
    }

    protected static class ViewHolder extends FastAdapter.ViewHolder<EPGTabItem> {

        @BindView(R.id.tv_epg_tab_day)
        protected TextView day;
        @BindView(R.id.tv_epg_tab_date)
        protected TextView date;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void bindView(EPGTabItem item, List<Object> list) {
            // Only offsets -1, 0 and 1 use fixed strings; any other value, such as 2 or -3, falls
            // through to the weekday name.
            switch (item.dayOffset) {

                case -1:
                    day.setText(R.string.common_yesterday);
                    break;
                case 0:
                    day.setText(R.string.common_today);
                    break;
                case 1:
                    day.setText(R.string.common_tomorrow);
                    break;
                default:
                    String dayName = DateHelper.INSTANCE.getDayNameFormat().format(new Date(item.baseDate.plusDays(item.dayOffset).getMillis()));
                    // Upper-cases only the first character, so a formatted "monday" becomes
                    // "Monday"; a one-character or empty name is left as it is.
                    dayName = dayName.length() > 1 ? (dayName.substring(0, 1).toUpperCase() + dayName.substring(1)) : dayName;
                    day.setText(dayName);
                    break;

            }
            // The date line is set for every offset, including -1 to 1, so baseDate must be set
            // before binding because it is dereferenced here.
            date.setText(DateHelper.INSTANCE.getDateFormat().format(new Date(item.baseDate.plusDays(item.dayOffset).getMillis())));
        }

        @Override
        public void unbindView(EPGTabItem item) {

        }


    }

    /**
     * Builds a tab title from the tabtitle strings rather than the common strings bindView uses;
     * for other offsets it formats with the context's locale, giving the capitalised weekday, a
     * space, then the two-digit day and full month name.
     */
    public String formatDayLabel(Context context) {
        switch (dayOffset) {

            case -1:
                return context.getString(R.string.tabtitle_yesterday);
            case 0:
                return context.getString(R.string.tabtitle_today);
            case 1:
                return context.getString(R.string.tabtitle_tomorrow);
            default:
                String strDay = new SimpleDateFormat("EEEE", LocaleHelper.getLocale(context)).format(new Date(baseDate.plusDays(dayOffset).getMillis()));
                strDay = strDay.length() > 1 ? (strDay.substring(0, 1).toUpperCase() + strDay.substring(1)) : strDay;
                strDay +=  " " + new SimpleDateFormat("dd MMMM", LocaleHelper.getLocale(context)).format(new Date(baseDate.plusDays(dayOffset).getMillis()));
                return strDay;
        }
    }
}
