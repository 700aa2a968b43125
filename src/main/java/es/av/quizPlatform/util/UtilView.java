/*
 * Puts the game's icon into a button, image view or text view found by id, in a given dialog or
 * activity or else in the activity held by Configuration. The button and image helpers pick the
 * big or small icon by size, while the text view helper always uses ic_gp. Every exception is
 * swallowed, so a missing view or icon leaves the view unchanged.
 */
package es.av.quizPlatform.util;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import es.av.quizPlatform.activity.R;

public class UtilView {
	public static int ICON_BIG=0;
	public static int ICON_SMALL=1;
	
	/**
	 * Looks up ic_game_big for ICON_BIG and ic_game_small for any other size in the game
	 * activity's package; an unknown name gives id 0, and getDrawable then throws, which the
	 * callers catch.
	 */
	private static Drawable getDrawable(int size){
		int idImg= Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier(
				size==ICON_BIG ? "ic_game_big":"ic_game_small", "drawable", 
				Configuration.getInstance().getActivityReferenceGame().getPackageName());
		return Configuration.getInstance().getActivityReferenceGame().getResources().getDrawable(idImg);
	}
	
	
	public static void insertDrawableInButton(int idBtn,int size,Dialog dialog){
		try{
			Button btn;
			if(dialog==null){
				// With no dialog the view is searched in Configuration's current activity.
				btn=(Button)Configuration.getInstance().getActivityReference().findViewById(idBtn);	
			}else{
				btn=(Button)dialog.findViewById(idBtn);	
			}
			
			
			Drawable icon=getDrawable(size);
			// Placed on the left side; invalidate makes the view redraw with it.
			btn.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
			btn.invalidate();
			
		}catch(Exception e){
			//don't insert drawable
		}
	}
	
	public static void insertDrawableInImage(int idImg,int size, Dialog dialog){
		try{
			ImageView img;
			if(dialog==null){
				img=(ImageView)Configuration.getInstance().getActivityReference().findViewById(idImg);
			}else{
				img=(ImageView)dialog.findViewById(idImg);
			}		
			
			
			Drawable icon=getDrawable(size);
			img.setImageDrawable(icon);
			img.invalidate();
			
		}catch(Exception e){
			//don't insert drawable
		}	
		
	}


	public static void insertDrawableInTextView(int idTxt, int size,FragmentActivity activity) {
		TextView tv;
		Drawable icon;
			
		try{
			Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier(
					size==ICON_BIG ? "ic_game_big":"ic_game_small", "drawable",
					Configuration.getInstance().getActivityReferenceGame().getPackageName());
			
			if(activity==null){
				tv=(TextView)Configuration.getInstance().getActivityReference().findViewById(idTxt);
			}else{
				tv=(TextView)activity.findViewById(idTxt);
			}		
			
			
			// The icon placed is ic_gp whatever the size argument is.
			icon=Configuration.getInstance().getActivityReferenceGame().getResources().getDrawable(R.drawable.ic_gp);
			tv.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
			tv.invalidate();
			
		}catch(Exception e){
			//don't insert drawable
		}		
	}	
	

}
