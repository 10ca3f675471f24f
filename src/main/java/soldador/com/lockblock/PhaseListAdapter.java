/*
 * Fills a two-column grid of phases. Each list row is one map holding a "FIRST_COLUMN" and an
 * optional "SECOND_COLUMN" PhaseInfo, and getView binds both into a recycled phase_row view, with
 * thumbnails sized from the activity's screen width. Each cell's tag carries its phase number. A
 * PhaseClickListener reads that tag on click, opens LevelListActivity with it and finishes the
 * list activity, reading and clearing the activity's public active flag as it does so.
 */
package soldador.com.lockblock;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class PhaseListAdapter extends BaseAdapter {

    private final String logTag = this.getClass().getName();
    private ArrayList<HashMap<String, PhaseInfo>> phases;
    private PhaseListActivity activity;
    private int clickedPhase;
    private LinearLayout layout;

    public PhaseListAdapter(PhaseListActivity activity, ArrayList<HashMap<String, PhaseInfo>> phases){
        this.activity = activity;
        layout = (LinearLayout) activity.findViewById(R.id.phase_list_layout);
        this.phases = phases;
    }

    @Override
    public int getCount() {
        // Each list row holds two phases, so a list of N rows shows up to 2N phases.
        return phases.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the whole row map, not a single PhaseInfo.
        return phases.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // A recycled row still shows the previous row's data, so the code below sets the widgets
        // again from the new row, and the else branch blanks the second cell.
        if(view == null)
            view = inflater.inflate(R.layout.phase_row, null);

        ImageView phase1 = (ImageView) view.findViewById(R.id.phase1);
        TextView title1 = (TextView) view.findViewById(R.id.phasetextview1);
        ImageView phase2 = (ImageView) view.findViewById(R.id.phase2);
        TextView title2 = (TextView) view.findViewById(R.id.phasetextview2);
        TextView subtitle1 = (TextView) view.findViewById(R.id.phasetextviewbottom1);
        TextView subtitle2 = (TextView) view.findViewById(R.id.phasetextviewbottom2);
        ImageView star1 = (ImageView) view.findViewById(R.id.star1);
        ImageView star2 = (ImageView) view.findViewById(R.id.star2);
        ImageView lock1 = (ImageView) view.findViewById(R.id.lock1);
        ImageView lock2 = (ImageView) view.findViewById(R.id.lock2);
        RelativeLayout cell1 = (RelativeLayout) view.findViewById(R.id.phase_row_relativelayout1);
        RelativeLayout cell2 = (RelativeLayout) view.findViewById(R.id.phase_row_relativelayout2);
        TextView neededStarsText1 = (TextView) view.findViewById(R.id.phasetextviewneededstars1);
        TextView neededStarsText2 = (TextView) view.findViewById(R.id.phasetextviewneededstars2);

        // onClick takes the phase from the cell's tag, set below, which counts from 1: row i holds
        // phases 2i+1 and 2i+2, so row 2 holds phases 5 and 6.
        cell1.setOnClickListener(new PhaseClickListener(i + 1));
        cell2.setOnClickListener(new PhaseClickListener(i + 2));

        HashMap<String,PhaseInfo> row = phases.get(i);
        PhaseInfo info1 = row.get("FIRST_COLUMN");
        PhaseInfo info2 = row.get("SECOND_COLUMN");

        // Thumbnails are square, w / 8 * 3 pixels a side. The integer division runs first, so a
        // width of 1000 gives 125 * 3 = 375.
        final int w = activity.getScreenWidth();

        if(info1 != null){
            phase1.setImageBitmap(activity.getPhaseBitmap(info1.getPhase(), w / 8 * 3, w / 8 * 3));
            title1.setText(info1.getTitle());
            subtitle1.setText(info1.getSubtitle());
            cell1.setTag(i * 2 + 1);
            // A locked phase shows star text and a lock image. A null text clears both, because a
            // recycled cell may still show them.
            if(info1.getNeededStarsText() == null) {
                neededStarsText1.setText("");
                lock1.setImageBitmap(null);
            } else {
                neededStarsText1.setText(info1.getNeededStarsText());
                lock1.setImageResource(info1.getLockImage());
            }
            star1.setImageResource(info1.getNeededStarsImage());
        }
        if(info2 != null){
            phase2.setImageBitmap(activity.getPhaseBitmap(info2.getPhase(), w / 8 * 3, w / 8 * 3));
            title2.setText(info2.getTitle());
            subtitle2.setText(info2.getSubtitle());
            cell2.setTag(i * 2 + 2);
            if(info2.getNeededStarsText() == null) {
                neededStarsText2.setText("");
                lock2.setImageBitmap(null);
            } else {
                neededStarsText2.setText(info2.getNeededStarsText());
                lock2.setImageResource(info2.getLockImage());
            }
            star2.setImageResource(info2.getNeededStarsImage());
            // Both colours are set explicitly because the recycled row may have shown an empty
            // second cell with the dark background.
            cell2.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
        }
        else {
            phase2.setImageBitmap(null);
            title2.setText(null);
            subtitle2.setText(null);
            // A tag of -1 marks the empty cell. onClick parses it, and since it is not positive,
            // starts nothing.
            cell2.setTag(-1);
            star2.setImageBitmap(null);
            cell2.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimaryDark));
            neededStarsText2.setText("");
            lock2.setImageBitmap(null);
        }
        return view;
    }

    class PhaseClickListener implements View.OnClickListener{

        private int phase;
        public PhaseClickListener(int phase) {
            this.phase = phase;
        }

        @Override
        public void onClick(View v) {
            // The first click on a phase turns active off so that one tap cannot start the next
            // screen twice. An empty cell leaves it on.
            if(activity.active){
                if(v.getTag() != null)
                    clickedPhase = Integer.parseInt("" + v.getTag());
                if(clickedPhase > 0){
                    activity.active = false;
                    Intent intent = new Intent(activity, LevelListActivity.class);
                    // LevelListActivity receives the 1-based phase number under this extra key.
                    // finish() then closes the phase list.
                    intent.putExtra("soldador.com.lockblock.phase", clickedPhase);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
        }
    }
}
