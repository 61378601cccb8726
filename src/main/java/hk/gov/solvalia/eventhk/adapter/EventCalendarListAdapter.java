/*
 * Supplies Event items to a list, showing each event's title in a row inflated from
 * event_calendar_row.
 */
package hk.gov.solvalia.eventhk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.model.Event;

import java.util.List;

public class EventCalendarListAdapter extends ArrayAdapter<Event> {

  private final LayoutInflater mInflater;

  public EventCalendarListAdapter(Context context) {
    // The simple_list_item_2 layout given to the superclass is not used for rows, since getView
    // inflates its own layout.
    super(context, android.R.layout.simple_list_item_2);
    mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  public void setData(List<Event> data) {
    // Clearing first makes each call replace the contents rather than append; null leaves the
    // adapter empty.
    clear();
    if (data != null) {
      for (Event event : data) {
        add(event);
      }
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view;

    // A recycled row is reused as is; only new rows are inflated, without attaching them, since
    // the list adds them itself.
    if (convertView == null) {
      view = mInflater.inflate(R.layout.event_calendar_row, parent, false);
    } else {
      view = convertView;
    }

    Event item = getItem(position);

    TextView title = (TextView) view.findViewById(R.id.event_calendar_row_title);
    title.setText(item.title);
    
    return view;
  }
}
