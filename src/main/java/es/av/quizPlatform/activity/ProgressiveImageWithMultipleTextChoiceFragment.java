/*
 * Shows a multiple-choice question whose image is revealed one random tile at a time on a
 * transparent canvas. onViewCreated must run first: it sets the grid size from the level, decodes
 * the full image and creates the empty bitmap of the same size. Each call to paintAdditionalInfo
 * copies one more tile from the full image into that bitmap and shows it scaled to the screen.
 */
package es.av.quizPlatform.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import es.av.quizPlatform.base.ImageWithMultipleTextChoiceQuestion;
import es.av.quizPlatform.ctrl.LevelsCtrl;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Game;
import es.av.quizPlatform.util.Util;

import java.io.IOException;
import java.io.InputStream;

public class ProgressiveImageWithMultipleTextChoiceFragment extends ImageWithMultipleTextChoiceFragment{

    
   /**
    * Only a default; onViewCreated always replaces it.
    */
   private int numberSplits=20; 
   private Bitmap currentImage=null;
   private Canvas currentCanvas=null;
   private Bitmap fullImage=null;
   
      @Override
      public void onViewCreated(View view, Bundle savedInstanceState) {
         super.onViewCreated(view, savedInstanceState);
         
         // For example, level id 3 gives 7 splits, or 8 once successes reach half of
         // SUCCESS_PER_LEVEL.
         int baseSplits = (Game.getInstance().getLevel().getId()*2 +1 );
         numberSplits = baseSplits+(Game.getInstance().getLevel().getNumberOfSuccess() < (LevelsCtrl.SUCCESS_PER_LEVEL / 2) ? 0 : 1);
         
         ImageWithMultipleTextChoiceQuestion quest=(ImageWithMultipleTextChoiceQuestion)Game.getInstance().getCurrentQuestion();
      
      
         // getIdentifier returns 0 when no drawable has that name; then only a toast is shown and
         // both bitmaps stay null.
         int idImg = getResources().getIdentifier(quest.getImage(), "drawable", getActivity().getPackageName());
               
         if(idImg==0){
            Toast.makeText(Configuration.getInstance().getActivityReference(), "Mal configurado "+quest.getImage() , Toast.LENGTH_SHORT).show();
         }else{
            
            InputStream inputStream = getResources().openRawResource(idImg);
               
            fullImage = BitmapFactory.decodeStream(inputStream);
            try {
               inputStream.close();
            } catch (IOException e) {
            }
            // Same size as the full image and initially blank, so tiles can be copied at matching
            // coordinates.
            currentImage = getMutable(Bitmap.createBitmap(fullImage.getWidth(),fullImage.getHeight(),Bitmap.Config.ARGB_8888));            
            currentCanvas = new Canvas(currentImage);
            Paint paint = new Paint(); 
            paint.setColor(Color.BLACK);
            // This second colour replaces black with alpha 0, so the rectangle drawn below is
            // fully transparent and the bitmap starts with no visible pixels.
            paint.setColor(Color.argb(0, 255, 255, 255));
            currentCanvas.drawRect(new Rect(0, 0, currentImage.getWidth(), currentImage.getHeight()), paint); 
            
            
         }    
      }
      
      private Bitmap getCurrentImage() {

         // One number picks a grid cell. For example, with 5 splits, 13 gives column 3 and row 2.
         int numberRandom= Util.random(numberSplits*numberSplits);
         int posX=numberRandom % numberSplits;
         int posY=numberRandom / numberSplits;

         
         // The tile size uses integer division. For example, a width of 103 with 5 splits gives
         // tiles 20 px wide, covering x from 0 to 99.
         int sizeX=fullImage.getWidth()/numberSplits;
         int sizeY=fullImage.getHeight()/numberSplits;
               
         int x= posX * sizeX;
         int y= posY * sizeY;
   
         // The same tile can be picked more than once; copying it again adds no new pixels.
         int [] pixelsToCopy= new int[sizeX*sizeY];      
         fullImage.getPixels(pixelsToCopy,0,sizeX,x, y,sizeX,sizeY);
         currentImage.setPixels(pixelsToCopy,0,sizeX,x,y,sizeX,sizeY);
                  
         return currentImage;
      }
      

      public void paintAdditionalInfo(){
              try{
               ImageView img=(ImageView)getView().findViewById(R.id.imgQuestion);
               
               Display display= Configuration.getInstance().getActivityReference().getWindowManager().getDefaultDisplay();
               int width= display.getWidth();              
               int height= display.getHeight()-200;
   
               
               Bitmap bitmap = getCurrentImage();
               
               // Images relatively taller than the free area take the reduced height and scale
               // width by the aspect ratio; others take full width. The 200 px are kept free for
               // the rest of the screen.
               if(bitmap.getWidth()*height<bitmap.getHeight()*width){
                  // For example, with free space 1080 by 1720 and a 500 by 1000 bitmap, 860000 is
                  // less than 1080000, so the height becomes 1720 and the width 860.
                  double porc = bitmap.getWidth()/(double)bitmap.getHeight();
                  img.getLayoutParams().height =height;
                  img.getLayoutParams().width = (int)(height * porc);
               }else{
                  double porc = bitmap.getHeight()/(double)bitmap.getWidth();
                  img.getLayoutParams().width = width;
                  img.getLayoutParams().height = (int)(width * porc);
               }
               img.setImageBitmap(bitmap);
               img.invalidate();
               
            }catch(Exception e){ 
               // Failures are printed and logged, and the image keeps its previous state.
               System.out.println("EX"+e.getMessage());
               Log.i(Configuration.TAG, "Exception painting flag "+e);
            }   
   }
}
