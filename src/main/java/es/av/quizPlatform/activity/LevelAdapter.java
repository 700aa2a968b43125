/*
 * Supplies one row per level from LevelsCtrl to the level list. Each getView inflates a new row
 * and sets it from the Game and Configuration singletons. In progress mode, rows up to the current
 * level show an open lock, and the current level is highlighted. In choose-any-level mode, each
 * row shows a star that is on for passed levels, and all text is white. Every row shows the
 * formatted level number and the description at the level's id in the level_descriptions array.
 */
package es.av.quizPlatform.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.av.quizPlatform.base.Level;
import es.av.quizPlatform.ctrl.LevelsCtrl;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Game;

/**
 * This {@link ArrayAdapter} defines Level as rows to an {@link android.widget.AdapterView}.
 * The layout to each row is row_level.xml. 
 */
public class LevelAdapter extends ArrayAdapter<Level> {
	
	/**
	 * Used only to get the LayoutInflater in getView.
	 */
	private Context ctx = null;
	
	
	
	/**
	 * Do we select an only level or any level? 
	 */
	private boolean chooseAnyLevel = false;
	
	/**
	 * Constructor.
	 * @param ctx
	 */
	public LevelAdapter(Context ctx, boolean chooseAnyLevel) {
		// Backs the adapter with the same list LevelActivity indexes by click position.
		super(ctx, R.layout.row_level, LevelsCtrl.getInstance().getLevels());
		this.chooseAnyLevel = chooseAnyLevel;
		this.ctx = ctx;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call, so every visual state is set from scratch here.
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_level, parent, false);
        ImageView imgView;

        Level levelToPaint = LevelsCtrl.getInstance().getLevels().get(position);
        
        
        if(!chooseAnyLevel) {
        	// Example: with current level id 3, rows 1 to 3 get the open-lock icon and row 3 also
        	// gets the orange background (alpha 175 of 255). Rows above 3 keep the icon from the
        	// row layout.
        	if(levelToPaint.getId() <= Game.getInstance().getCurrentLevel().getId()) {
	            imgView = (ImageView) rowView.findViewById(R.id.iconLock);
	            imgView.setImageResource(R.drawable.lock_open);
	            if (levelToPaint.getId() == Game.getInstance().getCurrentLevel().getId()) {
	                rowView.setBackgroundColor(Color
	                        .argb(175, 236, 117, 26));
	                rowView.bringToFront();
	                rowView.requestFocus();
	                rowView.setSelected(true);
	            }
        	}
        } else {
        	 imgView = (ImageView) rowView.findViewById(R.id.iconLock);
        	 // Star on or off depends only on whether Configuration records this level id as
        	 // passed.
        	 if(Configuration.getInstance().isLevelPassed(levelToPaint.getId())) {
            	imgView.setImageResource(R.drawable.ic_star_on);
            } else {
            	imgView.setImageResource(R.drawable.ic_star_off);
            }
        }
       
		String txtLevel = Configuration.getInstance().getActivityReference().getString(R.string.level_current);
		txtLevel=String.format(txtLevel, levelToPaint.getId() + "");
       
        TextView tvLevel = (TextView) rowView.findViewById(R.id.lblLevel);
        tvLevel.setText(txtLevel);
        
        // Descriptions are indexed by level id, the same way LevelActivity reads them for its
        // dialog.
        int idLevelDescriptions = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier("level_descriptions", "array", Configuration.getInstance().getActivityReferenceGame().getPackageName());
		String[] levelDescriptions = Configuration.getInstance().getActivityReferenceGame().getResources().getStringArray(idLevelDescriptions);
        
		TextView tvLevelDescription = (TextView) rowView.findViewById(R.id.lblDescription);
		tvLevelDescription.setText(levelDescriptions[levelToPaint.getId()]);

		// In progress mode, only the current level's row gets black text and other rows keep the
		// layout's colours; in choose-any-level mode, every row gets white text.
		if(!chooseAnyLevel) {
        	if(levelToPaint.getId() == Game.getInstance().getCurrentLevel().getId()) {
        		tvLevel.setTextColor(Color.BLACK);
        		tvLevelDescription.setTextColor(Color.BLACK);
        	}
        } else {
        	tvLevel.setTextColor(Color.WHITE);
    		tvLevelDescription.setTextColor(Color.WHITE);
        }
        
        return rowView;
    }
}
