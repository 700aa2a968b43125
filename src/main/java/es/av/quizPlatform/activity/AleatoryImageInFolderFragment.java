/*
 * Shows an image-guessing question: a transparent copy of a resource image is uncovered one random
 * grid cell at a time while the player picks among text buttons. onCreateView chooses the grid
 * size from the current level and configuration. onViewCreated fills the labels, decodes the full
 * image and wires the option buttons. Each paintAdditionalInfo call copies one more cell from
 * fullImage into currentImage and sizes the ImageView to fit. checkAnswer marks the pressed button
 * and reports success after one second, or failure at once. For one game name, onStart first
 * covers image and buttons with a text curtain that is removed in two timed steps.
 */
package es.av.quizPlatform.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import es.av.quizPlatform.base.AleatoryImageInFolderQuestion;
import es.av.quizPlatform.base.Option;
import es.av.quizPlatform.ctrl.AleatoryImageInFolderCtrl;
import es.av.quizPlatform.ctrl.LevelsCtrl;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Game;
import es.av.quizPlatform.util.Util;

import java.io.InputStream;

/**
 * Fragment that uncovers random pieces of an image and shows text options
 * 
 */
public class AleatoryImageInFolderFragment extends QuestionFragment  {
    /**
     * Cells per side of the square grid used by getCurrentImage; the default is always replaced in
     * onCreateView.
     */
    private int numberSplits=20;
    /**
     * Accumulates revealed cells across getCurrentImage calls and is never cleared, so the picture
     * only grows more complete.
     */
    private Bitmap currentImage=null;
    private Canvas currentCanvas=null;
    /**
     * Decoded once in onViewCreated; it is the pixel source for every revealed cell and is handed
     * whole to successOption on a correct answer.
     */
    private Bitmap fullImage=null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
    	View view=inflater.inflate(R.layout.fragment_aleatoryimageinfolder, container, false);
    	//Set number of splits to paint
    	if ( Game.getInstance().isOnlyOneLevel()){
    		// A one-level game uses 5 cells per side, or 6 once successes reach half of
    		// SUCCESS_PER_LEVEL, with the half rounded down by integer division.
    		numberSplits=5+(Game.getInstance().getLevel().getNumberOfSuccess()>=(LevelsCtrl.SUCCESS_PER_LEVEL/2)?1:0);
    	}else{
    		// The size grows with level id: id 3 with enough successes gives 1+6+1 = 8 per side,
    		// i.e. 64 cells; the next line caps it at 15.
    		numberSplits=(1+((Game.getInstance().getLevel().getId()*2))+(Game.getInstance().getLevel().getNumberOfSuccess()>=(LevelsCtrl.SUCCESS_PER_LEVEL/2)?1:0)); //max 15
    		numberSplits=numberSplits>15?15:numberSplits;
    	}
    	// A 1×1 grid makes the single cell the whole image, so the first paintAdditionalInfo call
    	// reveals everything.
    	if ( Configuration.getInstance().getPropertyValue("game.time.enable", "true").equalsIgnoreCase("false")){
    		//time disabled, show full image
    		numberSplits=1;
    	}
    	return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try{
        	//Set background
        	setBackground(R.id.layoutParent);
        	
        	// The cast requires the current question to be an AleatoryImageInFolderQuestion; a
        	// mismatch is caught below and shown as a toast.
        	AleatoryImageInFolderQuestion quest=(AleatoryImageInFolderQuestion)Game.getInstance().getCurrentQuestion();
        	
        	TextView lbl = (TextView) getView().findViewById(R.id.lblHeader);
        	// A null or empty header falls back to the app_name string, looked up by name in the
        	// game activity's resources.
        	if (quest.getHeader()!=null && quest.getHeader().length()>0){
        		lbl.setText(quest.getHeader());
        	}else{
        		//set app name
    			int id = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier(
    			         "app_name", "string", Configuration.getInstance().getActivityReferenceGame().getPackageName());
    			String appName=Configuration.getInstance().getActivityReferenceGame().getString(id);
    			lbl.setText(appName);
        	}
        	
        	 lbl = (TextView) getView().findViewById(R.id.lblQuestion);
        	if (quest.getQuestion()!=null){
                 lbl.setText(quest.getQuestion());
        	}
        	//Set Title level
    		int id = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier(
   			         "level_descriptions", "array", Configuration.getInstance().getActivityReferenceGame().getPackageName());
        	String[] levelDescriptions=Configuration.getInstance().getActivityReferenceGame().getResources().getStringArray(id);
        	lbl.setText(levelDescriptions[Game.getInstance().getCurrentLevel().getId()]);

        	AleatoryImageInFolderCtrl.getInstance().fill(quest);
        	
        	//Prepare and set image
            int idImg=getResources().getIdentifier(quest.getImg(), "drawable", getActivity().getPackageName());
            InputStream is = getResources().openRawResource(idImg);
            fullImage= BitmapFactory.decodeStream(is);
            is.close();
            // The blank bitmap matches fullImage's dimensions, so cell coordinates computed in
            // getCurrentImage land at the same place in both.
            currentImage=getMutable(Bitmap.createBitmap(fullImage.getWidth(), fullImage.getHeight(), Bitmap.Config.ARGB_8888));
            currentCanvas= new Canvas(currentImage);
            Paint p=new Paint();
            p.setColor(Color.BLACK);
            p.setColor(Color.argb(0, 255, 255, 255));
            // The paint's alpha is 0, so the rectangle leaves the canvas transparent and
            // unrevealed cells show nothing.
            currentCanvas.drawRect(new Rect(0,0,currentImage.getWidth(),currentImage.getHeight()), p);
            
        	int index = 1;
        	// Options fill btnOption1, btnOption2 and so on in list order, each button found by
        	// building its id name.
        	for (Option option : quest.getOptionList()) {
                idImg=getResources().getIdentifier("btnOption"+index, "id", getActivity().getPackageName());
        		Button imgOption=(Button)getView().findViewById(idImg);
        		imgOption.setText(option.getText());
        		//Try to set localized text
        		int idTxtBtn;
        		// For this game the string resource name is the option text prefixed with
        		// "result_"; otherwise the option text itself is the name.
        		if (Configuration.getInstance().getGameName().equalsIgnoreCase(Configuration.GAME_NAME_GUESSTEAM_15)){
        			idTxtBtn = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier(
  			         "result_"+option.getText(), "string", Configuration.getInstance().getActivityReferenceGame().getPackageName());
        		}else{
        			idTxtBtn = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier(
     			         option.getText(), "string", Configuration.getInstance().getActivityReferenceGame().getPackageName());
        		}
        		// Without a matching resource the raw option text stays; a localized text over 20
        		// characters shows only its first 20.
        		if (idTxtBtn==0){
        			imgOption.setText(option.getText());
        		}else if (Configuration.getInstance().getActivityReferenceGame().getString(idTxtBtn).length()>20){
        			imgOption.setText(Configuration.getInstance().getActivityReferenceGame().getString(idTxtBtn).substring(0, 20));
        		}else{
        			imgOption.setText(Configuration.getInstance().getActivityReferenceGame().getString(idTxtBtn));
        		}
        		
        		// The option id kept in the tag is how checkAnswer finds the chosen option again.
        		imgOption.setTag(Integer.valueOf(option.getId()));
        		imgOption.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				checkAnswer(v);
        			}
        		});
        		index++;
			}
        	//remove options not used
        	for (int i = index; i <=4; i++) {
                idImg=getResources().getIdentifier("btnOption"+i, "id", getActivity().getPackageName());
        		Button imgOption=(Button)getView().findViewById(idImg);
        		imgOption.setVisibility(View.GONE);
        	}
        }catch(Exception ex){
        	// Any failure while building the view stops the remaining steps and shows the message
        	// as a toast.
        	Toast.makeText(getActivity(), "Unable to load......"+ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * The drawn index is split into column = index mod numberSplits and row = index div
     * numberSplits; with 8 splits, 19 gives column 3, row 2. A cell already revealed can be drawn
     * again, and then the image does not change.
     */
    private Bitmap getCurrentImage(){
    	//Get square random
    	int numberRandom=Util.random(numberSplits*numberSplits);
    	int posX=numberRandom%numberSplits;
    	int posY=numberRandom/numberSplits;
    	//Get original image with square area
    	int sizeX=fullImage.getWidth()/numberSplits;
    	int sizeY=fullImage.getHeight()/numberSplits;
    	int x=posX*sizeX;
    	int y=posY*sizeY;
    	
    	//copy the square pixels into the current image
    	int []pixelsToCopy=new int[sizeX*sizeY];
    	// Using sizeX as the stride packs exactly one cell row by row into the buffer, and the
    	// same offsets in setPixels put it back at x,y.
    	fullImage.getPixels(pixelsToCopy, 0, sizeX, x, y, sizeX, sizeY);
    	currentImage.setPixels(pixelsToCopy,0,sizeX,x,y,sizeX,sizeY);
    	return currentImage;
    }
	@Override
	public void onStart() {
		super.onStart();
		if (Configuration.GAME_NAME_GUESSPLAYERPRO_16.equalsIgnoreCase(Configuration.getInstance().getGameName())){
			//paint cortinilla of starter of level
			paintCortinilla();
		}
	}



    /**
     * The view's tag must hold the Integer option id set in onViewCreated.
     */
    protected void checkAnswer(View view){
		Log.d(Configuration.TAG, "Pressed id "+view.getTag());
		Button btn=((Button)view);
		AleatoryImageInFolderQuestion quest=(AleatoryImageInFolderQuestion)Game.getInstance().getCurrentQuestion();
		Option optionSelected=quest.getOptionList().getOptionById((Integer)view.getTag());
		// A correct button is disabled at once so it cannot be pressed again during the one-second
		// delay.
		if (optionSelected.isCorrect()){
			btn.setBackgroundColor(Color.GREEN);
			btn.setEnabled(false);
			btn.invalidate();
			// The green button stays on screen for one second before success is reported; the UI
			// thread is not held meanwhile.
			btn.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The fragment may have been detached during the delay; returning avoids
					// calling getActivity on a removed fragment.
					if (!isAdded()) {
						return;
					}
					// The shown name defaults to the raw option text and keeps it when the string
					// lookup throws, since that exception is swallowed.
					String playerName=optionSelected.getText();
						try{
			        		int idPlayerName = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier(
			     			         optionSelected.getText(), "string", Configuration.getInstance().getActivityReferenceGame().getPackageName());
							playerName=Configuration.getInstance().getActivityReferenceGame().getString(idPlayerName);
							}catch(Exception ex){}
					((QuestionActivity)getActivity()).successOption(true,playerName,fullImage,optionSelected.getText());
				}
			}, 1000);
		}else{
			//only disable failed options
			btn.setBackgroundColor(Color.RED);
			((QuestionActivity)getActivity()).failOption();
			btn.setBackgroundColor(Color.RED);
			btn.setEnabled(false);
			btn.invalidate();
			//set flag by error
			 Option option=quest.getOptionById((Integer)view.getTag());
          	 int idFail=getResources().getIdentifier(option.getText(), "drawable", getActivity().getPackageName());
             Bitmap img=BitmapFactory.decodeResource(getResources(),idFail);
             /* Create a scaled bitmap with a set height and width.*/
             float newWidth = btn.getHeight()*0.8f;
             float newHeight = btn.getHeight()*0.7f;
             Bitmap thumb = Bitmap.createScaledBitmap(img,(int)newWidth,(int)newHeight,true);
             Drawable d1 = new BitmapDrawable(thumb);
             btn.setCompoundDrawablesWithIntrinsicBounds(d1, null, null, null);
             img.recycle();
		}
	}
   
    @Override
    public void paintAdditionalInfo(){
		try{
			// Each call reveals one more random cell before sizing; 200 pixels of display height
			// are kept free for the rest of the layout.
			ImageView img=((ImageView)getView().findViewById(R.id.imgQuestion));
	   		Display display = Configuration.getInstance().getActivityReference().getWindowManager().getDefaultDisplay(); 
	   		int width = display.getWidth();
	   		int height = display.getHeight()-200;
	   	       Bitmap b=getCurrentImage();
	       		// The view's sizes are set from the bitmap's aspect ratio. Images relatively
	       		// taller than the free area take the full height minus 200 and a proportionally
	       		// narrowed width, others take the full width and a proportionally reduced height.
	       		if (b.getWidth()*height<b.getHeight()*width){
	       			double porc=(double)b.getWidth()/b.getHeight();
	       			img.getLayoutParams().height=height;
	       			img.getLayoutParams().width=(int)(height*porc);;
	       		}else{
	       			// For example, an 800×600 bitmap on a 1080×1920 display: 800·1720 is not below
	       			// 600·1080, so the view is 1080 wide and 810 high.
	       			double porc=(double)b.getHeight()/b.getWidth();
	       			img.getLayoutParams().width=width;
	       			img.getLayoutParams().height=(int)(width*porc);;
	       		}
	       		img.setImageBitmap(b); 
	       		img.invalidate();
		}catch (Exception e){
    		// On failure the error is printed and logged, and the image view keeps its previous
    		// bitmap and size.
    		System.out.println("EX"+e.getMessage());
			Log.i(Configuration.TAG,"Exception painting flag "+e);
		}
	}
    /**
     * Paint cortinilla
     */
    private void paintCortinilla(){
    	// The image and buttons are hidden behind the bold curtain text, and after 1750 ms
    	// hideCortinilla starts removing it; the Handler posts to the thread that called onStart.
    	try{
	    	final Handler mHandler = new Handler();
	    	FrameLayout layoutCortinilla=(FrameLayout)getView().findViewById(R.id.layoutCortinilla);
	    	String textCortinilla=getString(R.string.cortinilla4options);
	    	SpannableString styledString = new SpannableString(textCortinilla); 
	    	styledString.setSpan(new StyleSpan(Typeface.BOLD), 0, textCortinilla.length(), 0);  

	    	TextView tvCortinilla=(TextView)getView().findViewById(R.id.txtCortinilla);
	    	tvCortinilla.setText(styledString);
	    	((ImageView)getView().findViewById(R.id.imgQuestion)).setVisibility(View.GONE);
	    	((TableLayout)getView().findViewById(R.id.tableButtons)).setVisibility(View.GONE);
	    	layoutCortinilla.setVisibility(View.VISIBLE);
	    	layoutCortinilla.invalidate();
	    	mHandler.postDelayed(new Runnable() {
				  @Override
				  public void run() {
					  hideCortinilla();
				  } 
	
			}, 1750);
    	}catch(Exception ex){
			Log.i(Configuration.TAG,"Exception paintHangmanState "+ex);
    	}
    }
    private void hideCortinilla(){
    	try{
	    	final Handler mHandler = new Handler();
	       	FrameLayout view=(FrameLayout)getView().findViewById(R.id.layoutCortinilla);
	   			// The curtain slides right by its own width over 500 ms; it is set GONE right
	   			// after the animation starts, and setFillAfter(false) keeps it from staying in
	   			// place.
	   			TranslateAnimation animate = new TranslateAnimation(0,view.getWidth(),0,0);
	   	        animate.setDuration(500);
	   	        animate.setFillAfter(false);
	   	        view.startAnimation(animate);
	   	        view.setVisibility(View.GONE);
	  	    	// Image and buttons come back only after the 500 ms slide has finished, via
	  	    	// hideCortinilla2.
	  	    	mHandler.postDelayed(new Runnable() {
			  @Override
			  public void run() {
				  hideCortinilla2();
			  } 
			}, 500);
    	}catch(Exception ex){
			Log.i(Configuration.TAG,"Exception hideHangmanState "+ex);
    	}
   	
    }
    private void hideCortinilla2(){
    	try{
	    	// If the fragment no longer has a view, the lookup fails and the exception is only
	    	// logged.
	    	ImageView imgGame=((ImageView)getView().findViewById(R.id.imgQuestion));
	    	imgGame.setVisibility(View.VISIBLE);
	    	TableLayout tview=((TableLayout)getView().findViewById(R.id.tableButtons));
	    	tview.setVisibility(View.VISIBLE);
	    	imgGame.invalidate();
	    	tview.invalidate();
    	}catch(Exception ex){
			Log.i(Configuration.TAG,"Exception hideHangmanState2 "+ex);
    	}
	}
 }
