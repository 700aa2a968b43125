/*
 * Shows a picture that is uncovered one random grid cell at a time, while the answer is entered in
 * up to three rows of letter cells. loadImage decodes the full picture and makes a transparent
 * bitmap of the same size. Each paintAdditionalInfo call copies one more random cell into that
 * bitmap and sizes it to the screen, so loadImage must run first. calculateSolutionSentence wraps
 * the answer into lines and stores their end positions, which paintOrderedWord later uses to split
 * orderedWord across the rows. orderedWord and handlerOrdered are read here but never assigned in
 * this class.
 */
package es.av.quizPlatform.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Game;
import es.av.quizPlatform.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

public abstract class ProgressiveImageDiscoverSolutionFragment extends QuestionFragment {

    /**
     * Widest a solution line may be, in characters; a single word longer than this is cut to this
     * length.
     */
    public final static int MAX_LENGTH_WORD_SOLUTION = 9;
    protected OrderedWord orderedWord;
    //How many the image is split
    protected int numberSplits = 20;

    /**
     * Bitmap that keeps every cell uncovered so far; getCurrentImage adds to it on each call, so
     * uncovering builds up across calls.
     */
    protected Bitmap currentImage = null;
    protected Canvas currentCanvas = null;
    protected Bitmap fullImage = null;
    protected String completeSolutionWithSpaces;
    //End positions of the 1st, 2nd and 3rd solution lines
    protected int[] positionsSolutionsLines = {0, 0, 0};
    // Name of the file showing name
    protected String fileNameShowing;
    //Buttons handler
    protected View.OnClickListener handlerOrdered = null;

    /**
     * Looks up the string array "level_descriptions" and picks the entry indexed by the current
     * level id, so that id must be a valid index into the array. A null header leaves only the
     * description followed by a period.
     */
    protected void printHeader(String header) {
        TextView headerText = (TextView) getView().findViewById(R.id.lblHeader);

        int idLevelDescriptions = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier("level_descriptions", "array", Configuration.getInstance().getActivityReferenceGame().getPackageName());
        String[] levelDescriptions = Configuration.getInstance().getActivityReferenceGame().getResources().getStringArray(idLevelDescriptions);

        String levelDescription = levelDescriptions[Game.getInstance().getCurrentLevel().getId()];

        headerText.setText(levelDescription + "." + (header == null ? "" : header));
    }

    protected void printQuestion(String question) {
        TextView questText = (TextView) getView().findViewById(R.id.lblQuestion);
        questText.setText(question);
        // The question text is still stored in the view, but the view is hidden.
        questText.setVisibility(View.GONE);
    }

    protected void loadImage(String imageName) {
        int idImg = getResources().getIdentifier(imageName, "drawable", this.getActivity().getPackageName());
        // An identifier of 0 means no drawable has that name; only a toast is shown and the image
        // fields keep their previous values.
        if (idImg == 0) {
            Toast.makeText(Configuration.getInstance().getActivityReference(), "Mal configurado " + imageName, Toast.LENGTH_SHORT).show();
        } else {
            InputStream inputStream = this.getResources().openRawResource(idImg);

            fullImage = BitmapFactory.decodeStream(inputStream);
            try {
                // An IOException on close is ignored, because the bitmap has already been decoded
                // by then.
                inputStream.close();
            } catch (IOException e) {
            }

            // Same size as the full picture, so cell coordinates computed from fullImage also fit
            // this bitmap.
            currentImage = getMutable(Bitmap.createBitmap(fullImage.getWidth(), fullImage.getHeight(), Bitmap.Config.ARGB_8888));

            currentCanvas = new Canvas(currentImage);
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            //White transparent painting all the image
            paint.setColor(Color.argb(0, 255, 255, 255));
            currentCanvas.drawRect(new Rect(0, 0, currentImage.getWidth(), currentImage.getHeight()), paint);
        }
    }

    /**
     * Uses the string resource named imageName as the answer, or imageName itself if no such
     * resource exists. completeSolutionWithSpaces keeps the unwrapped text.
     */
    protected String calculateSolutionSentence(String imageName) {
        int idTxtBtn = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier(imageName, "string", Configuration.getInstance().getActivityReferenceGame().getPackageName());
        String solutionTmp;
        if (idTxtBtn == 0) {
            solutionTmp = imageName;
        } else {
            solutionTmp = Configuration.getInstance().getActivityReferenceGame().getString(idTxtBtn);
        }

        completeSolutionWithSpaces = solutionTmp;

        // It must be split to ensure three lines max
        return adjustSolution(solutionTmp);
    }

    private String adjustSolution(String solution) {
        String[] wordsInLine = {"", "", ""};
        StringTokenizer tokenizer = new StringTokenizer(solution, " ");
        int currentLine = 0;
        String word = tokenizer.nextToken();
        boolean exit = false;
        // A word that does not fit is not consumed; the loop retries it on the next line. The exit
        // flag is set as soon as currentLine reaches 3, so wordsInLine is never indexed past 2.
        while (!exit) {
            Log.i(Configuration.TAG, "Managing word " + word);
            Log.i(Configuration.TAG, "\tCurrentLine " + wordsInLine[currentLine] + "-" + currentLine);
            //The word is more than maximum: it is cut on a line of its own
            if (word.length() > MAX_LENGTH_WORD_SOLUTION && wordsInLine[currentLine].equals("")) {
                Log.i(Configuration.TAG, "\tCutting in " + MAX_LENGTH_WORD_SOLUTION + " and exiting");
                wordsInLine[currentLine] = "" + word.substring(0, MAX_LENGTH_WORD_SOLUTION);
                exit = true;
            } else {
                if (isLineTooLong(wordsInLine[currentLine].length(), word)) {
                    Log.i(Configuration.TAG, "\tLine too long");
                    //Changing line
                    currentLine++;
                    if (currentLine >= 3) {
                        //exiting
                        exit = true;
                    }
                } else {
                    Log.i(Configuration.TAG, "\tIn the same line ");
                    //Adding to current line
                    if (wordsInLine[currentLine].equals("")) {
                        wordsInLine[currentLine] = word;
                    } else {
                        wordsInLine[currentLine] += " " + word;
                    }
                    if (tokenizer.hasMoreTokens()) {
                        word = tokenizer.nextToken();
                    } else {
                        exit = true;
                    }
                }
            }
        }
        //Positions calculated
        positionsSolutionsLines[0] = wordsInLine[0].length();
        positionsSolutionsLines[1] = wordsInLine[0].length() + wordsInLine[1].length();
        positionsSolutionsLines[2] = wordsInLine[0].length() + wordsInLine[1].length() + wordsInLine[2].length();

        Log.i(Configuration.TAG, "Returning positions ..." + "[" + wordsInLine[0] + wordsInLine[1] + wordsInLine[2] + "]");

        return wordsInLine[0] + wordsInLine[1] + wordsInLine[2];
    }

    /**
     * A word of exactly nine characters on an empty line gives 9 > 9, which is false, so it fits.
     */
    private boolean isLineTooLong(int currentLineLength, String newWord) {
        if (currentLineLength != 0) {
            //If not empty line ... the separating space should be considered
            currentLineLength += 1;
        }
        return currentLineLength + newWord.length() > MAX_LENGTH_WORD_SOLUTION;
    }

    protected void paintOrderedWord(int withErrors) {
        if (positionsSolutionsLines[2] != positionsSolutionsLines[1]) {
            paintOrderedWord(R.id.tableRowSolution3, positionsSolutionsLines[1], positionsSolutionsLines[2], withErrors);
        } else {
            View v = getView().findViewById(R.id.tableRowSolution3);
            v.setVisibility(View.GONE);
        }
        if (positionsSolutionsLines[1] != positionsSolutionsLines[0]) {
            paintOrderedWord(R.id.tableRowSolution2, positionsSolutionsLines[0], positionsSolutionsLines[1], withErrors);
        } else {
            View v = getView().findViewById(R.id.tableRowSolution2);
            v.setVisibility(View.GONE);
        }

        paintOrderedWord(R.id.tableRowSolution1, 0, positionsSolutionsLines[0], withErrors);
    }

    /**
     * Cell edge in pixels as a share of the screen width; for example, 1080 pixels / 11 gives 98.
     */
    protected int getSquareSize(int amount) {
        WindowManager windowManager = (WindowManager) Configuration.getInstance().getActivityReference().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(metrics);

        return metrics.widthPixels / amount;
    }

    /**
     * Draws one cell for each orderedWord index in [from, to). A space draws no cell, but the next
     * cell then gets a 20dp left margin instead of 5dp.
     */
    private void paintOrderedWord(int tableRowId, int from, int to, int withErrors) {
        int numberCharacters = to - from;
        TableRow tableRow = (TableRow) getView().findViewById(tableRowId);
        // Clears what was drawn before, so the method can be called again to repaint the row.
        tableRow.removeAllViews();

        LinearLayout outerLayout = new LinearLayout(Configuration.getInstance().getActivityReference());
        outerLayout.setWeightSum(numberCharacters);

        final float dpPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        int normalPadding = (int) dpPixels;
        int extraPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        int paddingPrev = normalPadding;
        for (int i = from; i < to; i++) {

            final OrderedChar orderedChar = orderedWord.getOrderedCharAt(i);
            /**
             * Es espacio: margen extra antes del siguiente caracter
             */
            if (' ' == orderedChar.getOkCharacter()) {
                paddingPrev = extraPadding;
            } else {

                TextView text = new TextView(Configuration.getInstance().getActivityReference());
                text.setTag(orderedChar.getUid());
                text.setGravity(Gravity.CENTER);

                int size = getSquareSize(11);
                text.setMinHeight(size);
                text.setMinWidth(size);
                text.setMaxHeight(size);
                text.setMaxWidth(size);

                //Characters from this position on are shown solved
                if (i >= orderedWord.getPosNumber14WithoutSpaces()) {
                    text.setText("" + orderedChar.getOkCharacter());
                    orderedChar.setSelectedCharacter(orderedChar.getOkCharacter());
                    text.setEnabled(false);
                } else if (orderedChar.isHidden()) {
                    text.setText("_");
                    text.setEnabled(false);
                } else {
                    text.setEnabled(true);
                    text.setText("" + orderedChar.getSelectedCharacter());
                    text.setOnClickListener(handlerOrdered);
                }

                // Text is half the cell edge; with 98-pixel cells that is 49 pixels.
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size / 2);
                text.setTextColor(Color.BLACK);

                int gradientColor;
                // 0 gives yellow, 1 gives green, and any other value gives red.
                if (withErrors == 0) {
                    gradientColor = Color.YELLOW;
                } else if (withErrors == 1) {
                    gradientColor = Color.GREEN;
                } else {
                    gradientColor = Color.RED;
                }


                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(gradientColor);
                gradientDrawable.setCornerRadius(5); // set rounded rectangle corners
                gradientDrawable.setStroke(1, Color.BLACK); // create a black outlined border of width 1;

                text.setBackgroundDrawable(gradientDrawable);
                SpannableString spanString = new SpannableString(text.getText());
                // Every cell text here is exactly one character, so the span range 0..1 is valid
                // and makes the whole text bold.
                spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, 0);
                text.setText(spanString);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f * 81);
                param.setMargins(paddingPrev, 0, 0, 0);
                // The wider margin applies only to the first cell after a space.
                paddingPrev = normalPadding;
                outerLayout.addView(text, param);


            }

        }
        tableRow.addView(outerLayout);
        getView().findViewById(R.id.layoutParent).invalidate();
    }

    /**
     * Uses the random number as a row-major cell index in a numberSplits by numberSplits grid. For
     * example, 47 gives column 47 % 20 = 7 and row 47 / 20 = 2. That cell is copied from fullImage
     * into currentImage. Cells are picked independently, so a cell can be picked again.
     */
    private Bitmap getCurrentImage() {
        int numberRandom = Util.random(numberSplits * numberSplits);

        int posX = numberRandom % numberSplits;
        int posY = numberRandom / numberSplits;

        // Integer division; a width of 410 gives 20-pixel-wide cells.
        int sizeX = fullImage.getWidth() / numberSplits;
        int sizeY = fullImage.getHeight() / numberSplits;

        int x = posX * sizeX;
        int y = posY * sizeY;
        int[] pixelsToCopy = new int[sizeX * sizeY];
        fullImage.getPixels(pixelsToCopy, 0, sizeX, x, y, sizeX, sizeY);
        currentImage.setPixels(pixelsToCopy, 0, sizeX, x, y, sizeX, sizeY);
        return currentImage;
    }

    @Override
    public void paintAdditionalInfo() {
        //The image is transformed
        try {
            ImageView img = (ImageView) getView().findViewById(R.id.imgQuestion);
            Display display = Configuration.getInstance().getActivityReference().getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            // Leaves 200 pixels of the screen height for the rest of the layout.
            int height = display.getHeight() - 200;

            Bitmap image = getCurrentImage();

            // For an image relatively taller than the free area the height fills the screen minus
            // 200 pixels, and the width is scaled by the aspect ratio. Otherwise the width fills
            // the screen and the height is scaled.
            if (image.getWidth() * height < image.getHeight() * width) {
                double ratio = (double) image.getWidth() / (double) image.getHeight();
                img.getLayoutParams().height = height;
                img.getLayoutParams().width = (int) (height * ratio);
            } else {
                double ratio = (double) image.getHeight() / (double) image.getWidth();
                img.getLayoutParams().width = width;
                img.getLayoutParams().height = (int) (width * ratio);
            }

            img.setImageBitmap(image);
            img.invalidate();

        } catch (Exception e) {
            System.out.println("EX" + e.getMessage());
            Log.i(Configuration.TAG, "Exception painting flag " + e);
            return;
        }

        try {
            // Brought to the front so the buttons stay above the resized image; a failure here is
            // ignored.
            View v = getView().findViewById(R.id.layoutButtonsVowelsConsonants);
            v.bringToFront();
        } catch (Exception e) {

        }
    }
}
