package es.av.quizPlatform.ctrl;

import android.util.Log;

import es.av.quizPlatform.base.AleatoryImageInFolderImageQuestion;
import es.av.quizPlatform.base.AleatoryImageInFolderQuestion;
import es.av.quizPlatform.base.ProgressiveImageHangmanQuestion;
import es.av.quizPlatform.base.ProgressiveImageWriteSolutionQuestion;
import es.av.quizPlatform.base.Question;
import es.av.quizPlatform.base.QuestionList;
import es.av.quizPlatform.base.QuestionMap;
import es.av.quizPlatform.base.ScratchImageQuestion;
import es.av.quizPlatform.exception.QuizPlatformException;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Questions Controller. Holds en aleatory question using QuestionMap with list of question
 * separated by level
 * Handle aleatory questions generation and manages dupplication control
 *
 */
public class QuestionsCtrl {

	 	/** TAG */
	   private static final String TAG = QuestionsCtrl.class.getSimpleName();

	   /** Singleton instance */
	   private static QuestionsCtrl instance = null;

	   /** Control DUPLICATE QUESTIONS */
	   private static int DUPLICATE_CONTROL = 15;

	   /** Control last questions Generated */
	   private static String[] lastQuestions = new String[DUPLICATE_CONTROL];

	   /** Control last question Position */
	   private static int lastQuestionPosition = 0;

	   /** Question Collection */
	   private QuestionMap questionMap = null;


	   /**
	    * @return the singleton instance
	    */
	   public static QuestionsCtrl getInstance() {
		      if (instance == null) {
		         instance = new QuestionsCtrl();
		      }

		      return instance;
		   }

	   /**
	    * Private so that getInstance is the only way to get the controller; the instance is
	    * created lazily there, with no synchronization.
	    */
	   private QuestionsCtrl(){

	   }

	   /**
	    * Loads all questions from the question files, grouped by level.
	    */
	   public void load() throws QuizPlatformException {

		   // Any failure, including a missing question file, is logged and rethrown wrapped in
		   // QuizPlatformException, so callers see one exception type.
		   try {
			   QuestionsDomParser parser = new QuestionsDomParser();
			   this.questionMap = parser.load();

			   for (Long level: this.questionMap.keySet()){
				   Log.i(Configuration.TAG, "Parsed in level " + level+ "/" +this.questionMap.get(level).size()+" questions");
			   }//end for

			   // The number of levels is the number of distinct level keys, not the highest level
			   // value; levels 0 and 5 alone count as 2.
			   Configuration.getInstance().setNumberLevels(this.questionMap.keySet().size());
			   Log.i(Configuration.TAG, "TOTAL levels " + this.questionMap.keySet().size());

			   /** Check questions & images & strings -- controll */
			   boolean CHECK_QUESTIONS = false;
			   int numberErrors = 0;
			   // CHECK_QUESTIONS is a local constant set to false, so this resource check block
			   // never runs as the code stands.
			   if (CHECK_QUESTIONS){
				   Iterator<Long> levelIterator = this.questionMap.keySet().iterator();
				   while (levelIterator.hasNext()) {

					   /** List of images */
					   ArrayList<String> imageToCheckList = new ArrayList<String>();
					   ArrayList<String> resourceStringToCheckList = new ArrayList<String>();

					   Long testLevel = levelIterator.next();
							for (Question q : this.questionMap.get(testLevel)){
								Log.i(Configuration.TAG, "Testing " + q.getId() + "-" + q.getClass().getName());
								if (q instanceof ScratchImageQuestion){
									StringTokenizer tokenizer = new StringTokenizer(((ScratchImageQuestion)q).getPrefix(), ";");
									while (tokenizer.hasMoreTokens()) {
										String name = tokenizer.nextToken();

										imageToCheckList.add(name);
									}
								}
								else if (q instanceof AleatoryImageInFolderQuestion){
									StringTokenizer tokenizer = new StringTokenizer(((AleatoryImageInFolderQuestion)q).getPrefix(), ";");

									while (tokenizer.hasMoreTokens()) {
										String name = tokenizer.nextToken();

										// Newlines and spaces are stripped so each prefix token
										// matches a resource name.
										name = name.replaceAll("\\n", "");
										name = name.replaceAll(" ", "");
										imageToCheckList.add(name);

										// ---- Control strings -------------
										resourceStringToCheckList.add(name);

										if (Configuration.GAME_NAME_GUESSMULTI_16.equals(Configuration.getInstance().getGameName())){
											// Four string resources are looked up per name:
											// result_, result1_, result2_ and result3_; only the
											// first three values are also checked as images.
											for (int i =0; i<4; i++){

												String prefix = "result_";
												if (i>0){
													prefix = "result"+i+"_";
												}

												resourceStringToCheckList.add(prefix+ name);

												int idResult = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier(prefix + name, "string", Configuration.getInstance().getActivityReferenceGame().getPackageName());
												String escudoName = Configuration.getInstance().getActivityReferenceGame().getString(idResult);
												if (escudoName.contains("desconocido")){
													Log.i(Configuration.TAG, q.getClass().getName() + "- ERROR CONFIGURATION ["+ name + "] ");
												}//end if
												if (i<3){
													imageToCheckList.add(escudoName);
												}//end if
											}//end for
										}//end if
									}//end while
								}
								else if (q instanceof ProgressiveImageHangmanQuestion){
									ProgressiveImageHangmanQuestion hangmanQuestion = (ProgressiveImageHangmanQuestion) q;

									imageToCheckList.add(hangmanQuestion.getImage());
									resourceStringToCheckList.add(hangmanQuestion.getImage());
								}
								else if (q instanceof ProgressiveImageWriteSolutionQuestion){
									ProgressiveImageWriteSolutionQuestion writeSolutionQuestion = (ProgressiveImageWriteSolutionQuestion) q;

									imageToCheckList.add(writeSolutionQuestion.getImage());
									resourceStringToCheckList.add(writeSolutionQuestion.getImage());
								}

								for (String imageToCheck: imageToCheckList){
									int idImg = Configuration.getInstance().getActivityReference().getResources().getIdentifier(imageToCheck, "drawable", Configuration.getInstance().getActivityReferenceGame().getPackageName());

									if (idImg == 0){
										Log.i(Configuration.TAG, q.getClass().getName() + "- ERROR IMAGE ["+ imageToCheck + "] --> ID " + idImg);
										numberErrors++;
									}//end if
								}//end for

								for (String resourceStringToCheck: resourceStringToCheckList){
									int idTxtBtn = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier(resourceStringToCheck, "string", Configuration.getInstance().getActivityReferenceGame().getPackageName());

									if (idTxtBtn == 0){
										Log.i(Configuration.TAG, q.getClass().getName() + "ERROR STRING ["+ resourceStringToCheck + "] --> ID " + idTxtBtn);
									}//end if
									numberErrors++;
								}//end for

								// The check stops the current level after more than 10 errors;
								// numberErrors is not reset, so later levels stop after their
								// first question.
								if (numberErrors>10){
									break;
								}//end if
						  	}//end for

					   }//end while
			   }//end if

		   }
		   catch (Exception e){
			   Log.e(Configuration.TAG, "Unable to load questions " + e.getMessage());
			   throw new QuizPlatformException("Unable to load questions " + e.getMessage(), e);
		   }//end try

	   }

	   /**
	    * Picks a random question of the given level, avoiding recently used ones.
	    *
	    * @param level
	    * @return
	    */
	   public Question getAleatoryQuestion(int level){
		   Log.i(Configuration.TAG, "Obtaining question from level " + level + "-" + this.questionMap.keySet().size());
		   // The int level is widened to long because the map is keyed by Long; a level with no
		   // questions gives null here.
		   QuestionList questionList = this.questionMap.get((long) level);

		   Question question = null;
		   boolean valid = false;
		   HashSet<Question> repeated = new HashSet<Question>();

		   // Loops until a question is accepted. Folder image questions are always accepted,
		   // because the same object is added many times to the list and rejecting it would loop;
		   // once every question of the level has come up as a recent repeat, a repeat is accepted.
		   do {
			   // Util.random is called with the list size and its result is used as an index, so
			   // it must lie in 0..size-1.
			   int random = Util.random(questionList.size());
			   Log.i(Configuration.TAG, "There are " + questionList.size() + " questions. Random  number" + random);

			   // This loop only logs the whole level list on every attempt; it does not affect
			   // which question is chosen.
			   for (int i = 0; i < questionList.size(); i++){

				   if (questionList.get(i) instanceof AleatoryImageInFolderQuestion) {
					   AleatoryImageInFolderQuestion q = (AleatoryImageInFolderQuestion) questionList.get(i);
					   Log.i(Configuration.TAG, "\t Pos " + i + "--> " + q.getId() + "-" + q.getPrefix());

				   } else {
					   Question q = questionList.get(i);

						if (q instanceof ProgressiveImageHangmanQuestion) {
							ProgressiveImageHangmanQuestion hangmanQuestion = (ProgressiveImageHangmanQuestion) q;
							Log.i(Configuration.TAG, "\t  Pos : " + i + "--> " + q.getId() + "-" + hangmanQuestion.getImage() + "-" + hangmanQuestion.getPrefix());
						} else {
							Log.i(Configuration.TAG, "\t  Pos : " + i + "--> " + q.getId() + "-" + q.getClass().getName());
						}
				   }

			   }

			   question = questionList.get(random);

			   Log.i(Configuration.TAG, "Question obtained " + question.getId());

			   /** If it is a repeat check -- returns imagen in folder -- when they are grouped a loop is generated */
			   if (isRepeat(question) && !(question instanceof AleatoryImageInFolderImageQuestion) && !(question instanceof AleatoryImageInFolderQuestion)
					   && repeated.size() < questionList.size()){

				 repeated.add(question);
				 Log.i(Configuration.TAG, "Question obtained not valid " + question.getId());
			   }
			   else {
				   Log.i(Configuration.TAG, "Question obtained valid " + question.getId());
				   valid = true;
				   // The ids of accepted questions are stored as strings in a ring buffer of
				   // DUPLICATE_CONTROL entries; after 15 accepted questions the oldest slot is
				   // overwritten.
				   lastQuestions[lastQuestionPosition] = question.getId() + "";
				   lastQuestionPosition ++;

				   if (lastQuestionPosition >= DUPLICATE_CONTROL){
					   lastQuestionPosition = 0;
				   }//end if
			   }//end if


		   }while (!valid);

		   return question;

	   }

	   /**
	    * Checks whether the question is among the last generated ones.
	    *
	    * @param q
	    * @return
	    */
	   private static boolean isRepeat(Question q){
		   boolean repeat = false;
		   // Empty slots are null until filled, so they are skipped; the comparison is on the id
		   // converted to a string.
		   for (int i=0; i<DUPLICATE_CONTROL && !repeat; i++){
			   if (lastQuestions[i] != null && lastQuestions[i].equalsIgnoreCase(q.getId() + "")){
				   repeat = true;
			   }
		   }

		   return repeat;
	   }

	   /**
	    * Clears the recent question history so that any question can be picked again; the loaded
	    * questions are kept.
	    */
	   public void reset(){
		   lastQuestions = new String[DUPLICATE_CONTROL];
		   lastQuestionPosition = 0;
	   }


}
