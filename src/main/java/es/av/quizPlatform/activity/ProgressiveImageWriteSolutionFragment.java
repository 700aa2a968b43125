package es.av.quizPlatform.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import es.av.quizPlatform.base.ProgressiveImageWriteSolutionQuestion;
import es.av.quizPlatform.ctrl.LevelsCtrl;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Game;

public class ProgressiveImageWriteSolutionFragment extends ProgressiveImageDiscoverSolutionFragment {
    private UnOrderedChars unOrderedChars;
    public static final int UNORDERED_CHARS_LENGTH = 14;
    // Handlers pulsar una letra en desorden
    View.OnClickListener handlerUnOrdered = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_imagewritesolution, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fondo
        setBackground(R.id.layoutParent);

        // Calculo numeroSplit. Depende de que sea un modo de un solo nivel o no
        if (Game.getInstance().isOnlyOneLevel()) {
            // numeroSplits pertenece a [5 y 6] en funcion del numero de aciertos
            int bonus = (Game.getInstance().getLevel().getNumberOfSuccess() < LevelsCtrl.SUCCESS_PER_LEVEL / 2) ? 0 : 1;
            numberSplits = 5 + bonus;
        }
        else {
            // Calculo numeroSplit segun el nivel y el numero de aciertos
            int base = 2 * Game.getInstance().getLevel().getId() + 1;
            int bonus = (Game.getInstance().getLevel().getNumberOfSuccess() < LevelsCtrl.SUCCESS_PER_LEVEL / 2) ? 0 : 1;
            numberSplits = base + bonus;
        }

        // Se la modalidad no es timed y por tanto no hay reloj, siempre a 1
        if (Configuration.getInstance().getPropertyValue("game.time.enable", "true")
                .equalsIgnoreCase("false"))
            numberSplits = 1;

        // Recuperamos la pregunta
        final ProgressiveImageWriteSolutionQuestion quest = (ProgressiveImageWriteSolutionQuestion) Game.getInstance().getCurrentQuestion();

        // Dibuja cabecera
        printHeader(quest.getHeader());

        // Dibuja el texto de la pregunta
        printQuestion(quest.getQuestion());

        // Cargo la imagen
        loadImage(quest.getImage());

        // Cargamos la solution y sus casillas vacias
        final String solution = calculateSolutionSentence(quest.getImage());

        // The unordered chars and the ordered word are built from the same solution. Their uids
        // link a tapped letter to its slot in the answer.
        unOrderedChars = new UnOrderedChars(solution);
        Log.i(Configuration.TAG, "UnOrderedChars " + unOrderedChars.toString());

        // La palabra de salida
        orderedWord = new OrderedWord(solution);

        // Pulsa un responderLetra
        handlerUnOrdered = new View.OnClickListener() {
            // Tapping a letter moves it into the answer. The result of the attempt decides between
            // a success, a failure or plain progress.
            public void onClick(View v) {
                try {

                    // Recoger tag que contiene el uid
                    String uidString = (String) v.getTag();

                    // Control de que ya ha acabado
                    if (orderedWord.isFull()) {
                        // Once every slot is filled, further taps are ignored until a letter is
                        // removed with handlerOrdered.
                        return;
                    }

                    if (!TextUtils.isEmpty(uidString)) {

                        UnOrderedChar unOrderedChar = unOrderedChars.getByUid(uidString);
                        // When this returns true, the word is evaluated. A full but non-final word
                        // counts as a fail, and the letter stays hidden in the pool.
                        if (orderedWord.addUnOrderedChar(unOrderedChar)) {

                            if (orderedWord.isFinal()) {
                                // Solucion correcta
                                paintOrderedWord(1);
                                ((QuestionActivity) getActivity()).successOption(true, completeSolutionWithSpaces, fullImage, quest.getImage());
                            }
                            else {
                                // La palabra no es la final: se cuenta como fallo
                                unOrderedChar.setHidden(true);
                                // The letter is hidden before repainting, so the pool no longer
                                // offers it while it sits in the answer.
                                paintOrderedWord(2);
                                paintUnOrderedWord();
                                ((QuestionActivity) getActivity()).failOption();
                            }
                        }
                        else {
                            // La letra se oculta y se vuelve a pintar
                            unOrderedChar.setHidden(true);
                            paintOrderedWord(0);
                            paintUnOrderedWord();

                        }

                    }
                    else {
                        // No deberia pasar
                        Toast.makeText(Configuration.getInstance().getActivityReference(), "VACIO", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Any exception while handling the tap is swallowed, and the tap simply has no
                    // effect.
                    return;
                }
            }
        };

        // Pulsa una cruzRoja de una letra ya pulsada
        handlerOrdered = new View.OnClickListener() {
            // Removing a letter from the answer must update both structures with the same uid.
            // This brings it back in the pool before both rows are repainted.
            public void onClick(View v) {

                // Recoger tag que contiene el uid
                String uidString = (String) v.getTag();

                if (!TextUtils.isEmpty(uidString)) {
                    OrderedChar ordChar = orderedWord.getByUid(uidString);
                    orderedWord.pressedOrderedChar(ordChar);
                    unOrderedChars.pressedOrderedChar(uidString);
                    paintOrderedWord(0);
                    paintUnOrderedWord();
                }
                else {
                    // No deberia entrar aqui
                    Toast.makeText(Configuration.getInstance().getActivityReference(), "VACIO", Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Dibujamos
        paintOrderedWord(0);
        paintUnOrderedWord();

        // bringToFront keeps the tip buttons above the other views so that their clicks reach
        // these listeners.
        View v = getView().findViewById(R.id.viewVowel);
        v.bringToFront();
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Para busquedas y reemplazos
                String vowels = solution.replaceAll("[^aeiouAEIOU]", " _ ");
                showDialogTip(vowels.toUpperCase());
            }
        });
        v = getView().findViewById(R.id.viewConsonant);
        v.bringToFront();
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Para busquedas y reemplazos
                String consonants = solution.replaceAll("[aeiouAEIOU]", " _ ");
                showDialogTip(consonants.toUpperCase());
            }
        });

    }

    /**
     * Muestra el contenido de una pista concreta evaluando si hay suficiente vida
     * 
     * @param trickDiscovered
     */
    private void showDialogTip(String trickDiscovered) {

        // Control de vida -TIP- Si no hay suficiente vida para dar un TIP
        if (Game.getInstance().getLifes() <= 1) {
            // A tip is refused at 1 life or fewer, so buying one never takes the lives to zero.
            showGraphicalToast(getString(R.string.life_no_enough), R.drawable.ic_lifes);
            return;
        }

        // Despues de estos controles se considera que ha cogido el TIP
        Game.getInstance().setLifes(Game.getInstance().getLifes() - 1);

        // The life is already spent at this point. The dialog can only be closed with its button,
        // because both cancel paths are disabled.
        final Dialog dialog = new Dialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_showtip_writesolution);
        dialog.setTitle(R.string.tip_discovered);

        TextView trickTxt = (TextView) dialog.findViewById(R.id.txtTrick);
        trickTxt.setText(trickDiscovered);

        Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            }
        });
        dialog.show();

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(Configuration.TAG, "ProgressiveImageWriteSolutionFragment onStart ");

        // Cortinilla solo en el juego especial
        if (Configuration.GAME_NAME_GUESSPLAYERPRO_16.equalsIgnoreCase(Configuration.getInstance().getGameName())) {
            paintCortinilla();
        }
    }

    /*
     * PINTA LA PALABRA DESORDENADA
     */

    /**
     * Pinta la palabra desordenada
     * 
     */
    private void paintUnOrderedWord() {
        Log.i(Configuration.TAG, "UnOrderedChars " + unOrderedChars.toString());

        // The board always has UNORDERED_CHARS_LENGTH slots, split into two rows of 7: indices 0–6
        // and 7–13. getUnOrderedCharAt must therefore accept indices 0 to 13.
        unOrderedChars.getLength();
        paintUnOrderedLine(R.id.tableRowLetters1, 0, UNORDERED_CHARS_LENGTH / 2);
        paintUnOrderedLine(R.id.tableRowLetters2, UNORDERED_CHARS_LENGTH / 2, UNORDERED_CHARS_LENGTH);
    }

    /**
     * Pinta una linea
     * 
     * @param tablerowId
     * @param from
     * @param to
     */
    private void paintUnOrderedLine(int tablerowId, int from, int to) {
        // Responder
        final TableRow tr = (TableRow) getView().findViewById(tablerowId);
        // Clean
        tr.removeAllViews();

        // Linear esta linea
        LinearLayout outerLayout = new LinearLayout(Configuration.getInstance().getActivityReference());
        // The weight sum equals the number of tiles, and each tile has weight 1, so all tiles get
        // equal width.
        outerLayout.setWeightSum((to - from));
        // This empty listener makes the row take the clicks that land between the tiles.
        outerLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // nothing to do
            }
        });

        // Loop de TextViews
        for (int i = from; i < to; i++) {
            // Create TextView
            LinearLayout.LayoutParams textLayoutParams;
            TextView text = new TextView(Configuration.getInstance().getActivityReference());
            // Centrado
            text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            // Each tile is a fixed square of getSquareSize(10). The text is half that size in
            // pixels.
            final int size = getSquareSize(10);
            text.setMinHeight(size);
            text.setMinWidth(size);
            text.setMaxHeight(size);
            text.setMaxWidth(size);

            // Si el elemento de la tabla es una letra... o un hueco
            UnOrderedChar uoc = unOrderedChars.getUnOrderedCharAt(i);

            // A hidden slot keeps its place as a blank, disabled tile, so the layout does not
            // shift. Hidden tiles get no tag and no listener.
            if (uoc.isHidden()) {
                // Hidden
                text.setEnabled(false);
                text.setText(" ");
            }
            else {
                // Visible
                text.setTag(uoc.getUid());
                text.setText("" + uoc.getCharacter());
                text.setEnabled(true);
                text.setOnClickListener(handlerUnOrdered);
            }
            // Tamaño de letra
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size / 2);
            text.setTextColor(Color.BLACK);

            // Graficos
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(0xFFFFB300); // Changes this drawbale to use a single
                                     // color instead of a gradient
            gd.setCornerRadius(5);
            gd.setStroke(1, Color.BLACK);
            text.setBackgroundDrawable(gd);

            // Texto Negrita
            final SpannableString styledString = new SpannableString(text.getText());
            // The span covers index 0 only, because each tile holds a single character, or " "
            // when hidden.
            styledString.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, 0);
            text.setText(styledString);

            textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

            // Margen fijo a la izquierda
            float dpPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            int marginLeft = (int) dpPixels;
            // The first tile of each row gets no left margin. The others are 8dp apart.
            if (i == from) {
                marginLeft = 0;
            }
            textLayoutParams.setMargins(marginLeft, 0, 0, 0);

            outerLayout.addView(text, textLayoutParams);
        }

        tr.addView(outerLayout);

        // Refrescar
        final View parent = getView().findViewById(R.id.layoutParent);
        parent.invalidate();

    }

    /*
     * Cortinilla
     */

    /**
     * Cortinilla que desaparece hacia la derecha
     * 
     */
    private void paintCortinilla() {
        // An exception here is only logged, so the question stays in whatever visibility state it
        // had reached.
        try {
            final Handler mHandler = new Handler();

            final FrameLayout layoutCortinilla = (FrameLayout) getView().findViewById(R.id.layoutCortinilla);

            // Texto
            final String textCortinilla = getString(R.string.cortinillaWriteSolution);
            final SpannableString styledString = new SpannableString(textCortinilla);
            styledString.setSpan(new StyleSpan(Typeface.BOLD), 0, textCortinilla.length(), 0);
            TextView tvCortinilla = (TextView) getView().findViewById(R.id.txtCortinilla);
            tvCortinilla.setText(styledString);

            // Preparacion
            ((ImageView) getView().findViewById(R.id.imgQuestion)).setVisibility(View.GONE);
            ((TableLayout) getView().findViewById(R.id.tableLetters)).setVisibility(View.GONE);
            ((LinearLayout) getView().findViewById(R.id.lineaLayoutSolution)).setVisibility(View.GONE);
            ((LinearLayout) getView().findViewById(R.id.layoutButtonsVowelsConsonants)).setVisibility(View.GONE);

            // Delay
            layoutCortinilla.setVisibility(View.VISIBLE);
            layoutCortinilla.invalidate();
            // The overlay stays for 1750 ms and then slides out.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    hideCortinilla();
                }
            }, 1750);

        } catch (Exception e) {
            Log.i(Configuration.TAG, "Exception paintHangmanState " + e);
        }
    }

    /**
     * Desaparece la cortinilla
     * 
     */
    private void hideCortinilla() {
        try {
            final Handler mHandler = new Handler();

            final FrameLayout view = (FrameLayout) getView().findViewById(R.id.layoutCortinilla);
            // The overlay slides right by its own width over 500 ms. It is set to GONE
            // immediately, and the running animation still draws the slide.
            TranslateAnimation animate = new TranslateAnimation(0, view.getWidth(), 0, 0);
            animate.setDuration(500);
            animate.setFillAfter(false);
            view.startAnimation(animate);
            view.setVisibility(View.GONE);

            // Delay
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    hideCortinilla2();
                }
            }, 500);

        } catch (Exception e) {
            Log.i(Configuration.TAG, "Exception hideHangmanState " + e);
        }
    }

    /**
     * Termina de visualizarse
     * 
     */
    private void hideCortinilla2() {
        try {
            // Aparesco la imagen
            final ImageView imgGame = (ImageView) getView().findViewById(R.id.imgQuestion);
            imgGame.setVisibility(View.VISIBLE);
            // Aparescen los botones
            final TableLayout tview = (TableLayout) getView().findViewById(R.id.tableLetters);
            tview.setVisibility(View.VISIBLE);
            // Aparesce solucion
            ((LinearLayout) getView().findViewById(R.id.lineaLayoutSolution)).setVisibility(View.VISIBLE);
            // Aparescen los TIPS
            ((LinearLayout) getView().findViewById(R.id.layoutButtonsVowelsConsonants)).setVisibility(View.VISIBLE);
            // Refresco
            imgGame.invalidate();
            tview.invalidate();
        } catch (Exception e) {
            Log.i(Configuration.TAG, "Exception hideHangmanState2 " + e);
        }

    }

}
