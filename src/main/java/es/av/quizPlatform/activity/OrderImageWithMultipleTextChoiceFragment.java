/*
 * Image question with text options in which the options must be tapped in a set order instead of
 * picking one. Layout and setup come from ImageWithMultipleTextChoiceFragment; only checkAnswer is
 * replaced. The question keeps an expected option id that advances with each correct tap;
 * finishing the sequence reports success, while a wrong tap reports a failure and restarts the
 * sequence.
 */
package es.av.quizPlatform.activity;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import es.av.quizPlatform.base.Option;
import es.av.quizPlatform.base.OrderImageWithMultipleTextChoiceQuestion;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Game;

public class OrderImageWithMultipleTextChoiceFragment extends ImageWithMultipleTextChoiceFragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
    }

    @Override
    protected void checkAnswer(View v) {
        Log.d(Configuration.TAG, "Pressed id " + v.getTag());
        OrderImageWithMultipleTextChoiceQuestion quest = ((OrderImageWithMultipleTextChoiceQuestion)Game.getInstance().getCurrentQuestion());

        Option optionSelected = quest.getOptionById((Integer)v.getTag());

        // A tap is right only when the option id equals the id the question currently expects.
        if (optionSelected.getId() == quest.getExpected()) {
            v.setBackgroundColor(Color.GREEN);
            v.invalidate();

            quest.stepExpected();

            // Once the expected id reaches the number of options the whole sequence is done, so
            // the counter is reset before success is reported.
            if (quest.getExpected() == quest.getOptionList().size()) {
                quest.resetExpected();

                ImageView imgQuestion = (ImageView)getView().findViewById(R.id.imgQuestion);
                // The cast requires the question image to be held as a BitmapDrawable.
                Bitmap bitmap = ((BitmapDrawable) imgQuestion.getDrawable()).getBitmap();
                ((QuestionActivity)getActivity()).successOption(true, optionSelected.getText(), bitmap, quest.getImage());
            }

        } else {
            v.setBackgroundColor(Color.RED);
            v.invalidate();
            // The red button stays on screen for one second before failOption runs and the buttons
            // are reset; the UI thread is not held meanwhile.
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After a one-second pause the failure is reported and every option button,
                    // including those already turned green, gets its default background back, so
                    // the player starts over with the expected counter reset.
                    if (!isAdded()) {
                        return;
                    }
                    ((QuestionActivity)getActivity()).failOption();

                    int idButton =1;
                    for (Option option : quest.getOptionList()) {
                        // Buttons are found by name from btnOption1 upwards, one per option, as in
                        // the base setup.
                        int idBtn = getResources().getIdentifier("btnOption" + idButton, "id", getActivity().getPackageName());
                        Button btnOption = (Button) getView().findViewById(idBtn);
                        Resources r = getView().getResources();
                        Drawable d1 = r.getDrawable(R.drawable.custom_btn_flag);
                        btnOption.setBackgroundDrawable(d1);
                        idButton++;
                        quest.resetExpected();
                    }
                }
            }, 1000);
        }
    }

}
