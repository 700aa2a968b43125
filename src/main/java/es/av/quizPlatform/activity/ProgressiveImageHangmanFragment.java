/*
 * Runs a hangman round over a question image: the player taps letters to build the hidden solution
 * while a count of wrong letters drives a series of hangman pictures. onViewCreated sets the image
 * grid size, loads the question and builds the shared alphabetChars and orderedWord state that
 * every later method reads. onStart draws the word and the letter board, then shows an overlay
 * that paintHangmanState, hideHangmanState and hideHangmanState2 remove again in a fixed sequence:
 * a 2000 ms wait, a 500 ms slide, then the game views are restored. Letter taps and the vowel and
 * consonant buttons all feed orderedWord and end in QuestionActivity's success, fail or
 * end-of-game calls.
 */
package es.av.quizPlatform.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import es.av.quizPlatform.base.ProgressiveImageHangmanQuestion;
import es.av.quizPlatform.ctrl.LevelsCtrl;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Game;

public class ProgressiveImageHangmanFragment extends ProgressiveImageDiscoverSolutionFragment {

   /**
    * Holds each letter's hidden and in-solution flags, which paintAlphabet reads to choose enabled
    * state and colour.
    */
   private AlphabetChars alphabetChars;
   
   /**
    * One listener shared by every selectable letter. It is assigned in onViewCreated, which runs
    * before onStart's first paintAlphabet.
    */
   private OnClickListener handlerAlphabet=null;
   
   /**
    * Number of wrong letters so far. It picks the drawable named "hangman" plus this count, and
    * reaching 6 ends the game.
    */
   private int hangManState=0;   
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View view=  inflater.inflate(R.layout.fragment_imagehangmansolution, container, false);
         return view;
   }
   
   @Override
   public void onStart() {
         super.onStart();
         Log.i(Configuration.TAG, "ProgressiveImageHangmanHandler onStart ");
         // Argument 1 is passed only once the word is final; 0 is used everywhere else.
         paintOrderedWord(0);
         paintAlphabet();
         // For this one configured game the first overlay is the text panel; every other game
         // shows the hangman picture for state 0.
         if(Configuration.GAME_NAME_GUESSPLAYERPRO_16.equalsIgnoreCase(Configuration.getInstance().getGameName()) ){
        	 paintHangmanState(true);
         }else{
        	 paintHangmanState(false);
         }
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
   super.onViewCreated(view, savedInstanceState);
   Log.i(Configuration.TAG, "ProgressiveImageHangmanHandler onViewCreated ");
   try {

	   

      setBackground(R.id.layoutParent);

      int baseSplits;
      if(Game.getInstance().isOnlyOneLevel()){
         // With a single level the grid is 5 splits, or 6 once successes reach half of
         // SUCCESS_PER_LEVEL. With several levels, level id 2 gives 5 splits, or 6 after half the
         // successes; the half uses integer division.
         numberSplits=5+(Game.getInstance().getLevel().getNumberOfSuccess() < (LevelsCtrl.SUCCESS_PER_LEVEL / 2) ? 0 : 1);
      }
      else{
         baseSplits = (Game.getInstance().getLevel().getId()*2 +1 );
         numberSplits = baseSplits+(Game.getInstance().getLevel().getNumberOfSuccess() < (LevelsCtrl.SUCCESS_PER_LEVEL / 2) ? 0 : 1);
     }

   // The property defaults to "true", so only an explicit "false" forces a single split.
   if(Configuration.getInstance().getPropertyValue("game.time.enable", "true").equalsIgnoreCase("false")){
		numberSplits = 1;
    }

      ProgressiveImageHangmanQuestion quest=(ProgressiveImageHangmanQuestion)Game.getInstance().getCurrentQuestion();
      printHeader(quest.getHeader());
      printQuestion(quest.getQuestion());

      loadImage(quest.getImage());
      // Kept so the vowel and consonant path can pass the image name to successOption without the
      // question object.
      fileNameShowing=quest.getImage();
      String solution=calculateSolutionSentence(quest.getImage());
      alphabetChars = new AlphabetChars();
      Log.i(Configuration.TAG, "AlphabetChars "+alphabetChars.toString());
      orderedWord=new OrderedWord(solution);
   
      handlerAlphabet =new OnClickListener(){
   
         @Override
         public void onClick(View v) {
            // The tag is the letter's uid, set in paintAlphabet only on letters that are not
            // hidden.
            String tag=(String)v.getTag();
            
            // Once the word is full, further taps do nothing.
            if(!orderedWord.isFull()){
               if(!TextUtils.isEmpty(tag)){
                  
                  AlphabetChar ac=alphabetChars.getByUid(tag); 
                  // A true result means the letter was placed in the solution; that letter is then
                  // marked green and removed from play.
                  if(orderedWord.addAlphabetChar(ac)){
                     ac.setInSolution(true);
                     ac.setHidden(true);
                     paintAlphabet();
                     if(orderedWord.isFinal()){
                        paintOrderedWord(1);
                        
                        ((QuestionActivity)getActivity()).successOption(true,completeSolutionWithSpaces,fullImage,quest.getImage());
                     }else{
                        paintOrderedWord(0);
                     }
                  }else{
                     // Wrong letter: one step further along the hangman.
                     hangManState++;
                     // On the sixth miss the final picture is shown and the game ends; the letter
                     // is not hidden and the board is not repainted.
                     if(hangManState >= 6 ){
                        paintHangmanState(false);
       
                     	((QuestionActivity)getActivity()).endGameUpdateStats();
                     }else{
       
                        // Inside this branch the state is 1 to 5, so failOption fires only on the
                        // third miss.
                        if (hangManState % 3 == 0)
                        	 ((QuestionActivity)getActivity()).failOption();
                        // Hidden but not in the solution, so paintAlphabet colours it red and
                        // disables it.
                        ac.setHidden(true);
                        paintOrderedWord(0);
                        paintAlphabet();
                        paintHangmanState(false);
                     }
                  }
               }else{
                  Toast.makeText(Configuration.getInstance().getActivityReference(), "VACIO", Toast.LENGTH_SHORT).show();
               }
            }
         }
      };

      // Brought to front so the button is drawn over the other views in the layout and can receive
      // taps.
      View vowelView=getView().findViewById(R.id.viewVowel);
      vowelView.bringToFront();
      vowelView.setOnClickListener( new OnClickListener(){

         @Override
         public void onClick(View view) { 
            // Buys every vowel at once; letters not in the solution are skipped without counting
            // as misses.
            simulatePressedAutomatically("AEIOU");
         }
      });

      View consonantView=getView().findViewById(R.id.viewConsonant);
      consonantView.bringToFront();
      consonantView.setOnClickListener( new OnClickListener(){

         @Override
         public void onClick(View view) { 
            simulatePressedAutomatically("BCDFGHJKLMNPQRSTVWXYZ");
         }
      });

  }catch(Exception e){
         Log.i(Configuration.TAG, "Exception onViewCreated "+e);
  }
}

/**
 * Hides the image, letter table, solution row and buttons, shows the chosen overlay, and after
 * 2000 ms calls hideHangmanState. The Handler posts to the looper of the calling thread, which
 * here is the UI thread from onStart or a click.
 */
private void paintHangmanState(final boolean first) {
   try{
      final Handler mHandler = new Handler();
      final View mainView;
      if(first){
         mainView =  (FrameLayout)getView().findViewById(R.id.layoutCortinilla);
         String textCortinilla =getString( R.string.cortinillaHangman);
         SpannableString styledString = new SpannableString(textCortinilla);
         styledString.setSpan(new StyleSpan(Typeface.BOLD), 0, textCortinilla.length(), 0);
         TextView tvCortinilla=(TextView)getView().findViewById(R.id.txtCortinilla);
         tvCortinilla.setText(styledString);
      }else{
         mainView = (ImageView)getView().findViewById(R.id.imgHangmanBig);

         ImageView imgHangmanState=(ImageView)getView().findViewById(R.id.imgHangmanBig);
         // The drawable is looked up by name at run time, so the picture for each state comes from
         // a drawable named "hangman" followed by the count.
         int idImg = getResources().getIdentifier("hangman"+hangManState, "drawable", getActivity().getPackageName());
         imgHangmanState.setImageResource(idImg);
      }
      ((ImageView) getView().findViewById(R.id.imgQuestion)).setVisibility(View.GONE);
      ((TableLayout) getView().findViewById(R.id.tableLetters)).setVisibility(View.GONE);
      ((LinearLayout) getView().findViewById(R.id.lineaLayoutSolution)).setVisibility(View.GONE);

      getView().findViewById(R.id.layoutButtonsVowelsConsonants).setVisibility(View.GONE);

      mainView.setVisibility(View.VISIBLE);
      mainView.invalidate();

      //Esto hay que cambiarlo por un delay que empieze cuando se muestra
      mHandler.postDelayed(new Runnable() {
         public void run() {
            hideHangmanState(first);
         }
      }, 2000);
   }catch(Exception e){
         Log.i(Configuration.TAG, "Exception paintHangmanState "+e);
   }

   
}

/**
 * Slides the overlay right by its own width over 500 ms. Visibility is set to GONE right after the
 * animation starts, and fillAfter is false, so the view does not stay offset. After another 500 ms
 * hideHangmanState2 restores the game views.
 */
private void hideHangmanState(boolean first) {
   try{
   final Handler mHandler = new Handler();
   final View view;
   if(first){
      view=(FrameLayout)getView().findViewById(R.id.layoutCortinilla);
   }else{
      view=getView().findViewById(R.id.imgHangmanBig);
   }

   TranslateAnimation animate = new TranslateAnimation(0, view.getWidth(), 0, 0);
   animate.setDuration(500);
   animate.setFillAfter(false);
   view.startAnimation(animate);
   view.setVisibility(View.GONE);

   //Esto hay que cambiarlo por un delay que empieze cuando se muestra
   mHandler.postDelayed(new Runnable() {
      public void run() {
         hideHangmanState2();
      }
   }, 500);
   }catch(Exception e){
         Log.i(Configuration.TAG, "Exception hideHangmanState "+e);
   }

}

/**
 * Re-shows the game views and the small hangman picture. The picture is hidden only when
 * densityDpi times screen height in pixels is below 1250; for example, 160 dpi times 800 px gives
 * 128000, so it is shown.
 */
private void hideHangmanState2() {
   try{
   ImageView imgGame=(ImageView) getView().findViewById(R.id.imgQuestion);
   imgGame.setVisibility(View.VISIBLE);
   TableLayout tview = (TableLayout) getView().findViewById(R.id.tableLetters);
   tview.setVisibility(View.VISIBLE);   
   LinearLayout tSolution = (LinearLayout) getView().findViewById(R.id.lineaLayoutSolution);
   tSolution.setVisibility(View.VISIBLE);
   Display display= Configuration.getInstance().getActivityReference().getWindowManager().getDefaultDisplay();        
   int widthPx= display.getWidth();
   int heightPx= display.getHeight();
   ImageView imgHangmanStateMinimized =(ImageView)getView().findViewById(R.id.hangmanSmallImage);
   DisplayMetrics metrics = getResources().getDisplayMetrics();
   int densityDpi = (int)(metrics.density * 160f);
   if(metrics.densityDpi * heightPx >= 1250){
	   int idImg = getResources().getIdentifier("hangman"+hangManState, "drawable", getActivity().getPackageName());
       imgHangmanStateMinimized.setImageResource(idImg);
   }else{
	   imgHangmanStateMinimized.setVisibility(View.GONE);
   }
   
   getView().findViewById(R.id.layoutButtonsVowelsConsonants).setVisibility(View.VISIBLE);
   imgGame.invalidate();
   tview.invalidate();
   tSolution.invalidate();
   }catch(Exception e){
         Log.i(Configuration.TAG, "Exception hideHangmanState2 "+e);
   }
   
}

/**
 * Applies one letter without counting a miss. Only letters the word accepts change state and
 * trigger a repaint.
 */
private void simulateClick(char character){
      AlphabetChar ac=alphabetChars.getAlphabetCharByChar(character);
      if(orderedWord.addAlphabetChar(ac)){
         ac.setInSolution(true);
         ac.setHidden(true);
         paintAlphabet();
      }
}

/**
 * At least 2 lives are needed, so a player with 1 life is refused. Each use costs exactly one
 * life.
 */
private void simulatePressedAutomatically(String chars){
   if(Game.getInstance().getLifes()<=1){
	   showGraphicalToast(getString(R.string.life_no_enough),R.drawable.ic_lifes);         
   }else{
   Game.getInstance().setLifes(Game.getInstance().getLifes()-1);
   showGraphicalToast(getString(R.string.life_minus),R.drawable.ic_lifes);         
      for(int i=0;i<chars.length();i++){
         simulateClick(chars.charAt(i));
      }
      // Checked once, after all letters in the set have been tried.
      if(orderedWord.isFinal()){
         paintOrderedWord(1);
         
         ((QuestionActivity)getActivity()).successOption(true,completeSolutionWithSpaces,fullImage,fileNameShowing);
      }else{
         paintOrderedWord(0);
      }
   }      
}

/**
 * 27 slots are split into three rows of 9. Any slot past the alphabet length becomes an invisible
 * placeholder, so every row keeps the same nine weights.
 */
private void paintAlphabet(){
   paintAlphabet(R.id.tableRowLetters1,0,9);   
   paintAlphabet(R.id.tableRowLetters2,9,18);
   paintAlphabet(R.id.tableRowLetters3,18,27);
}

   /**
    * Rebuilds the row from scratch on each call. Old views are removed, and a new LinearLayout
    * gives each of the to minus from letters a weight of 1 out of that sum.
    */
   private void paintAlphabet(int tablerowId, int from, int to) {

      TableRow tr= (TableRow) getView().findViewById(tablerowId);  
      tr.removeAllViews();
      LinearLayout outerLayout= new LinearLayout (Configuration.getInstance().getActivityReference());            
      outerLayout.setWeightSum(to-from);

      for(int i=from;i<to;i++){
   
         TextView text= new TextView(Configuration.getInstance().getActivityReference());
   
         text.setGravity(Gravity.CENTER);
         int size= getSquareSize(12);
         text.setMinHeight(size);
         text.setMinWidth(size);
         text.setMaxHeight(size);
         text.setMaxWidth(size);
   
         
         AlphabetChar alphabetChar=null;
         // Placeholder letter with uid "-1"; it is drawn invisible and has no listener.
         if(i>=alphabetChars.getLength()){                        
            alphabetChar=new AlphabetChar('_',"-1");                        
         }else{
            alphabetChar=alphabetChars.getAlphabetCharAt(i);                        
         }
   
         if(alphabetChar.getCharacter()=='_'){
            text.setText("_");
            text.setVisibility(View.INVISIBLE);
         }else{
            // Hidden letters are disabled and get no tag or listener, so they cannot be tapped
            // again.
            if(alphabetChar.isHidden()){
               text.setEnabled(false);
               text.setText(alphabetChar.getCharacter()+ " ");
            }else{
               text.setTag(alphabetChar.getUid());
               text.setText(""+alphabetChar.getCharacter());
               text.setEnabled(true);
               text.setOnClickListener(handlerAlphabet);
            }
         }
                   
         // The text takes half the square's pixel size, for example 40 px in an 80 px square.
         text.setTextSize(TypedValue.COMPLEX_UNIT_PX,size / 2);
         text.setTextColor(Color.BLACK);
   
         GradientDrawable gd= new GradientDrawable();
         // Colours: amber while the letter can still be picked, green once it is used in the
         // solution, and red after a wrong guess.
         if(!alphabetChar.isHidden()){
            gd.setColor(0xffffb300);
         }else{
            if(alphabetChar.isInSolution()){
               gd.setColor(Color.GREEN);
            }else{
               gd.setColor(Color.RED);
            }
         }
   
         gd.setCornerRadius(5);
         gd.setStroke(1, Color.BLACK);
         text.setBackgroundDrawable(gd);
   
         SpannableString styledString = new SpannableString(text.getText());
         // Only the first character is bold; for hidden letters this excludes the trailing space.
         styledString.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, 0);
         text.setText(styledString);
   
         //Layout
         LinearLayout.LayoutParams textLayoutParams= new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1.0f);
         // A 5 dp left margin is converted to pixels for the current screen density.
         float dpPixels= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,5, getResources().getDisplayMetrics());
         int marginLeft =(int)dpPixels;
         textLayoutParams.setMargins(marginLeft,0,0,0);
         outerLayout.addView(text,textLayoutParams);
      }
   
      tr.addView(outerLayout);
   
      View parent=getView().findViewById(R.id.layoutParent);
      parent.invalidate();
   }
   
   public void paintAdditionalInfo(){
	   try {
		   super.paintAdditionalInfo();
		   // Runs after the parent's painting so the vowel and consonant buttons end up above the
		   // image.
		   View buttonsLayout=getView().findViewById(R.id.layoutButtonsVowelsConsonants);
		   buttonsLayout.bringToFront();
	   }catch(Exception e){

	   }

   }
}
