package es.av.quizPlatform.ctrl;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;
import android.util.Xml;

import es.av.quizPlatform.base.AleatoryImageInFolderImageQuestion;
import es.av.quizPlatform.base.AleatoryImageInFolderQuestion;
import es.av.quizPlatform.base.ProgressiveImageHangmanQuestion;
import es.av.quizPlatform.base.ProgressiveImageWriteSolutionQuestion;
import es.av.quizPlatform.base.Question;
import es.av.quizPlatform.base.QuestionList;
import es.av.quizPlatform.base.QuestionMap;
import es.av.quizPlatform.ctrl.parser.QuestionParser;
import es.av.quizPlatform.exception.QuizPlatformException;
import es.av.quizPlatform.util.Configuration;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parse questions XML files called questions_X_lang.xml or questions_X.xml
 * Where X is an int to indicate partial sets of Questions as
 * questions_0.xml
 *
 * Load all questions for all levels
 * For Questions that require images with a prefix creates a question for each
 * image
 *
 */
public class QuestionsDomParser {

	/** Namespace */
	private static String NAMESPACE = "";

	/**
	 * Expands a parsed question into the questions to load for it.
	 *
	 * @param orderFile
	 * @param quest
	 * @return
	 * @throws QuizPlatformException
	 */
	private QuestionList getQuestionsToLoad(int orderFile, Question quest) throws QuizPlatformException{
		// A question may expand into several entries, so a list is always returned, even for a
		// single question.
		QuestionList qList = new QuestionList();

		if (quest instanceof AleatoryImageInFolderQuestion){
			AleatoryImageInFolderCtrl imgCtrl = AleatoryImageInFolderCtrl.getInstance();

			AleatoryImageInFolderQuestion aleatoryImageQuestion =  (AleatoryImageInFolderQuestion) quest;
			// The second argument is true for AleatoryImageInFolderQuestion and false for its
			// AleatoryImageInFolderImageQuestion form. The same question object is added once per
			// image that is loaded, so several entries share one id.
			int numberQuestionsToLoad = imgCtrl.load(aleatoryImageQuestion.getPrefix(),(quest instanceof AleatoryImageInFolderImageQuestion)?false:true);

			for (int i=0; i<numberQuestionsToLoad;i++){
				qList.add(quest);
			}

		}
		else if (quest instanceof ProgressiveImageHangmanQuestion){
			if (((ProgressiveImageHangmanQuestion)quest).getPrefix() != null){

				AleatoryImageInFolderCtrl imgCtrl = AleatoryImageInFolderCtrl.getInstance();
				ProgressiveImageHangmanQuestion hangManQuestion = (ProgressiveImageHangmanQuestion) quest;

				ArrayList<String> fileNameList = imgCtrl.getAllFileNamesWithPrefix(hangManQuestion.getPrefix());

				int count = 0;
				for (String fileName: fileNameList){
					// count is incremented twice per image, here and in the format call, so
					// generated suffixes are 2, 4, 6 and so on.
					count ++;

					/** Generate new quest for new image */
					String idStr = String.format("1%02d%03d%03d",orderFile , hangManQuestion.getId(), count++);

					// Only the header, question, level and image are copied to the generated
					// question; all other fields keep their defaults.
					ProgressiveImageHangmanQuestion newQuest = new ProgressiveImageHangmanQuestion(Integer.valueOf(idStr));
					newQuest.setHeader(hangManQuestion.getHeader());
					newQuest.setQuestion(hangManQuestion.getQuestion());
					newQuest.setLevel(hangManQuestion.getLevel());
					newQuest.setImage(fileName);
					qList.add(newQuest);
				}//end for

			}
			else {
				qList.add(quest);
			}
		}else if (quest instanceof ProgressiveImageWriteSolutionQuestion){
			if (((ProgressiveImageWriteSolutionQuestion)quest).getPrefix() != null){

				AleatoryImageInFolderCtrl imgCtrl = AleatoryImageInFolderCtrl.getInstance();
				ProgressiveImageWriteSolutionQuestion writeSolutionQuestion = (ProgressiveImageWriteSolutionQuestion) quest;

				ArrayList<String> fileNameList = imgCtrl.getAllFileNamesWithPrefix(writeSolutionQuestion.getPrefix());

				int count = 0;
				for (String fileName: fileNameList){
					count ++;

					/** Generate new quest for new image */
					String idStr = String.format("1%02d%03d%03d",orderFile , writeSolutionQuestion.getId(), count++);

					ProgressiveImageWriteSolutionQuestion newQuest = new ProgressiveImageWriteSolutionQuestion(Integer.valueOf(idStr));
					newQuest.setHeader(writeSolutionQuestion.getHeader());
					newQuest.setQuestion(writeSolutionQuestion.getQuestion());
					newQuest.setLevel(writeSolutionQuestion.getLevel());
					newQuest.setImage(fileName);
					qList.add(newQuest);
				}//end for

			}
			else {
				qList.add(quest);
			}
		}
		else{
			qList.add(quest);
		}

		return qList;
	}

	/**
	 * Parse the files with Questions.
	 * Questions with images set as a prefix generate as many questions as matching images.
	 *
	 *
	 * @return
	 * @throws Exception
	 */

	public QuestionMap load() throws Exception {

		QuestionMap result = new QuestionMap();

		InputStream inputStream = null;
		Resources resources = Configuration.getInstance().getActivityReference().getApplicationContext().getResources();
		AssetManager assetManager = resources.getAssets();

		try {
			String lang = Configuration.getInstance().getActivityReference().getResources().getConfiguration().locale.getLanguage();
			Log.i(Configuration.TAG, "Current language " + lang);

			// Files are read in order questions_0, questions_1 and so on, with a limit of 5000.
			// The first index that has neither a language-specific file nor a plain file ends
			// loading and returns what was parsed so far.
			for (int i=0; i<5000; i++){

				String questionFile = "questions_" + i +"_"+lang+".xml";
				Log.i(Configuration.TAG, "Parsing questionFile " + questionFile);
                try {
					// A file for the device language, such as questions_0_es.xml, takes priority
					// over the file without a language.
					inputStream = assetManager.open(questionFile);
				}
				catch (IOException ioException){
					//Try to Open file without language --> questions_x.xml
					questionFile = "questions_" + i +".xml";
					try {
						inputStream = assetManager.open(questionFile);
					}
					catch (IOException ioException2) {
						return result;
					}
                }//end try

				XmlPullParser parser = Xml.newPullParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				// A null encoding lets the parser detect it from the XML declaration.
				parser.setInput(inputStream, null);
				parser.nextTag();

				QuestionList partialQuestionList = readFeed(parser);
				// The stream is set to null after closing so the finally block does not close it a
				// second time.
				inputStream.close();
				inputStream = null;
				QuestionList qList = null;

				for (Question quest: partialQuestionList){
					int level = quest.getLevel();

					// The file order i is passed so that ids generated from images differ between
					// files.
					if (result.get((long) level) == null) {
						qList = getQuestionsToLoad(i, quest);
						result.put((long) level, qList);
					}
					else {
						QuestionList mapList = result.get((long) level);

						qList = getQuestionsToLoad(i, quest);
						mapList.addAll(qList);
					}
				}//end for
			}//end for


		}
		catch (Exception e){
			Log.e(Configuration.TAG, "Error parsing file " + e.getMessage());
			throw e;
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}

		return result;

	}

	   /**
	    * Reads  questions feed
	    *
	    * @param parser XmlPullParser
	    * @return QuestionList List containing the questions
	    * @throws XmlPullParserException
	    * @throws IOException
	    */
	   private QuestionList readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
	      QuestionList questionList = new QuestionList();

	      parser.require(XmlPullParser.START_TAG, NAMESPACE, "questions");
	      // Reads up to the end tag of questions; nested elements other than question are skipped
	      // whole.
	      while (parser.next() != XmlPullParser.END_TAG) {
	         if (parser.getEventType() != XmlPullParser.START_TAG) {
	            continue;
	         }

	         String name = parser.getName();

	         /** Starts by looking for the question tag */
	         if (name.equals("question")) {
	        	 questionList.add(readQuestion(parser));

	         }
	         else {
	            QuestionParser.skip(parser);
	         }
	      }

	      return questionList;
	   }

	   /**
	    * Reads a question tag and depending on the type (object question) the corresponding QuestionParser
	    * subtype will be instantiated and return the corresponding Question.
	    *
	    * @param parser XmlPullParser
	    * @return Question
	    * @throws XmlPullParserException
	    * @throws IOException
	    */
	   private Question readQuestion(XmlPullParser parser)
	         throws XmlPullParserException, IOException {
		   QuestionParser questionParser = null;

		   parser.require(XmlPullParser.START_TAG, NAMESPACE, "question");

	      /** Get question type */
	      String type = parser.getAttributeValue(NAMESPACE, "type");
	      // The type attribute selects the parser subtype; a missing type gives null here.
	      questionParser = QuestionParser.factory(type);

	      return questionParser.parse(parser);
	   }
}
