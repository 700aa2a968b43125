/*
 * Shows a multiple-choice question whose options are plain text, taken from the current question
 * held by the Game singleton. onViewCreated fills the header, the question text and one button per
 * option, and stores each option id in its button's tag. A tap calls checkAnswer, which reads that
 * tag back, looks the option up and reports a correct or failed answer to the hosting
 * QuestionActivity.
 */
package es.av.quizPlatform.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import es.av.quizPlatform.base.MultipleTextChoiceQuestion;
import es.av.quizPlatform.base.Option;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Game;

public class MultipleTextChoiceFragment extends QuestionFragment {

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        setBackground(R.id.layoutParent);

        // The cast requires the current question to be a MultipleTextChoiceQuestion; any other
        // type throws ClassCastException here.
        MultipleTextChoiceQuestion quest = ((MultipleTextChoiceQuestion)Game.getInstance().getCurrentQuestion());

        TextView headerText = (TextView) getView().findViewById(R.id.lblHeader);

        // The level description is looked up by name in the level_descriptions string array of the
        // activity that Configuration keeps as game reference, then indexed by the current level
        // id, so the array needs an entry for every level id.
        int idLevelDescriptions = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier("level_descriptions", "array",
                Configuration.getInstance().getActivityReferenceGame().getPackageName());
        String[] levelDescriptions = Configuration.getInstance().getActivityReferenceGame().getResources().getStringArray(idLevelDescriptions);
        String levelDescription = levelDescriptions[Game.getInstance().getCurrentLevel().getId()];

        // A missing header leaves just the description and a dot, e.g. description "Easy" with a
        // null header shows "Easy.".
        headerText.setText(levelDescription + "." + (quest.getHeader() != null ? quest.getHeader() : ""));

        TextView questText = (TextView) getView().findViewById(R.id.lblQuestion);
        questText.setText(quest.getQuestion());

        int idButton =1;
        // Options go in the question's shuffled order onto buttons btnOption1, btnOption2 and so
        // on, so the layout must define at least as many such buttons as there are options.
        for (Option option : quest.getAleatoryOptionList()) {
            int idBtn = getResources().getIdentifier("btnOption" + idButton, "id", getActivity().getPackageName());
            Button btnOption = (Button) getView().findViewById(idBtn);
            btnOption.setText(option.getText());
            btnOption.setTag(option.getId());
            btnOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkAnswer(v);
                }
            });
            idButton++;
        }
    }

    protected void checkAnswer(View v) {
        Log.d(Configuration.TAG, "Pressed id " + v.getTag());
        MultipleTextChoiceQuestion quest = ((MultipleTextChoiceQuestion)Game.getInstance().getCurrentQuestion());

        // The tag was set from option.getId() as an Integer, which this cast relies on.
        Option optionSelected = quest.getOptionById((Integer)v.getTag());

        if (optionSelected.isCorrect()) {
            v.setBackgroundColor(Color.GREEN);
            // The green button stays on screen for one second before moving on; the UI thread is
            // not held meanwhile.
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have been detached during the delay, and getResources and
                    // getActivity need it attached.
                    if (!isAdded()) {
                        return;
                    }
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ic_question);
                    ((QuestionActivity)getActivity()).successOption(true, optionSelected.getText(), bitmap, "ic_question");
                }
            }, 1000);
        } else {
            // A wrong answer is reported at once, with no delay, unlike a correct one.
            v.setBackgroundColor(Color.RED);
            ((QuestionActivity)getActivity()).failOption();
        }
    }

    @Override
    public void paintAdditionalInfo() {

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the container to the fragment framework.
        View rootView = inflater.inflate(R.layout.fragment_multipletextchoice, container, false);
        return rootView;
    }

}
