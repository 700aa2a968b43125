/*
 * Builds the answer options for image-based multiple-choice questions by drawing random drawable
 * resource names. Prefix strings are split on semicolons. A token ending in "_" expands, through
 * reflection over the app's R$drawable class, to every field name that starts with it, ignoring
 * case; any other token is kept as a literal name. load caches each token's list in imageListMap,
 * and fill then uses getAleatoryImages to draw one name per option slot, placing the correct
 * answer at a random position. A static ring buffer of recent names is shared by every question,
 * so picks from earlier questions affect later ones.
 */
package es.av.quizPlatform.ctrl;

import android.app.Activity;
import android.util.Log;

import es.av.quizPlatform.base.AleatoryImageInFolderImageQuestion;
import es.av.quizPlatform.base.AleatoryImageInFolderQuestion;
import es.av.quizPlatform.base.Option;
import es.av.quizPlatform.base.OptionList;
import es.av.quizPlatform.exception.QuizPlatformException;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class AleatoryImageInFolderCtrl {
    /**
     * Created on the first getInstance call and reused afterwards, so the imageListMap cache lasts
     * as long as the class stays loaded.
     */
    private static AleatoryImageInFolderCtrl instance = null;

    //LOGIC TO AVOID TO PUT AGAIN ONE OF THE LAST IMAGES USED
    private static int DUPLICATE_CONTROL = 15;
    /**
     * Ring buffer of the last DUPLICATE_CONTROL accepted names. It is static, so it is shared
     * across questions, and isRepeat skips its null slots.
     */
    private static String[] lastQuestions = new String[DUPLICATE_CONTROL];
    /**
     * Next slot to overwrite. It returns to 0 once it reaches DUPLICATE_CONTROL, so with 15 slots
     * the 16th accepted name overwrites the first.
     */
    private static int lastQuestionPosition = 0;

    /**
     * Keyed by a single prefix token, never by the whole semicolon string. Once a token is cached,
     * later load calls reuse that list even if isNeedToSearchInFolder differs.
     */
    private HashMap<String, ArrayList<String>> imageListMap = null;

    private AleatoryImageInFolderCtrl() {
        imageListMap = new HashMap<String, ArrayList<String>>();
    }

    public static AleatoryImageInFolderCtrl getInstance() {
        if (instance == null) {
            instance = new AleatoryImageInFolderCtrl();
        }
        return instance;
    }

    /**
     * Expands the prefixes fresh on every call and caches nothing. For example, "flag_;logo" gives
     * every drawable field starting with FLAG_ in any case, followed by "logo". Names matched by
     * two tokens appear twice. Any failure, such as a missing R$drawable class, is rethrown as
     * QuizPlatformException.
     */
    public ArrayList<String> getAllFileNamesWithPrefix(String completePrefix) throws QuizPlatformException {
        try {
            ArrayList<String> result = new ArrayList<String>();
            // StringTokenizer drops empty tokens, so "a_;;b" yields only "a_" and "b".
            StringTokenizer tokenizer = new StringTokenizer(completePrefix, ";");
            while (tokenizer.hasMoreTokens()) {
                Class drawableClass;
                Field[] fList;
                String prefix = tokenizer.nextToken();
                Activity act = Configuration.getInstance().getActivityReferenceGame();
                String className = null;
                if (Configuration.GAME_NAME_GUESSPLAYERPRO_16.equalsIgnoreCase(Configuration.getInstance().getGameName())) {
                    className = act.getPackageName() + ".R$drawable";
                } else {
                    className = act.getPackageName() + ".R$drawable";
                }

                Log.i(Configuration.TAG, "Getting images with prefix " + prefix + " in class " + className);
                // A literal token is added without checking that a drawable with that name exists.
                if (prefix.endsWith("_")) {
                    drawableClass = Class.forName(className);
                    fList = drawableClass.getFields();

                    for (Field f : fList) {
                        // Both sides are upper-cased, so the match ignores case. A prefix that
                        // matches no field adds nothing and throws nothing.
                        if (f.getName().toUpperCase().startsWith(prefix.toUpperCase())) {
                            Log.i(Configuration.TAG, "\tFound file --> " + f.getName());
                            result.add(f.getName());
                        }
                    }
                } else {
                    result.add(prefix);
                }

            }
            return result;
        } catch (Exception e) {
            Log.i(Configuration.TAG, "Exception loading from folder " + e.getMessage(), e);
            throw new QuizPlatformException("Unable to load from folder " + e.getMessage(), e);
        }
    }

    /**
     * Returns the total number of cached names across all tokens, counting a token again each time
     * it repeats. For example, if "a_" matches 3 fields, "a_;b" returns 3 + 1 = 4. This must run
     * before getAleatoryImages, which reads the cache without loading it.
     */
    public int load(String completePrefix, boolean isNeedToSearchInFolder) throws QuizPlatformException {
        try {
            int totalSize = 0;
            StringTokenizer tokenizer = new StringTokenizer(completePrefix, ";");
            while (tokenizer.hasMoreTokens()) {
                String prefix = tokenizer.nextToken();
                Class drawableClass;
                Field[] fList;

                // Tokens that are already cached skip reflection entirely.
                if (this.imageListMap.get(prefix) == null) {

                    ArrayList<String> fileList = new ArrayList<String>();
                    // With the search turned off, even a token ending in "_" is stored as a
                    // one-entry list holding the token itself.
                    if (!isNeedToSearchInFolder || !prefix.endsWith("_")) {
                        fileList.add(prefix);
                    } else {
                        Activity act = Configuration.getInstance().getActivityReferenceGame();
                        String className = act.getPackageName() + ".R$drawable";
                        Log.i(Configuration.TAG, "Getting images with prefix " + prefix);
                        drawableClass = Class.forName(className);
                        fList = drawableClass.getFields();

                        for (Field f : fList) {
                            if (f.getName().toUpperCase().startsWith(prefix.toUpperCase())) {
                                Log.i(Configuration.TAG, "Found file --> " + f.getName());
                                fileList.add(f.getName());

                            }
                        }
                    }
                    Log.i(Configuration.TAG, "Found " + fileList.size() + " + files......");
                    this.imageListMap.put(prefix, fileList);
                }

                totalSize = totalSize + this.imageListMap.get(prefix).size();
            }

            return totalSize;
        } catch (Exception e) {
            Log.i(Configuration.TAG, "Exception loading from folder " + e.getMessage(), e);
            throw new QuizPlatformException("Unable to load from folder " + e.getMessage(), e);
        }
    }

    /**
     * Returns one name per option slot, where index i becomes option i and slot posCorrect is the
     * answer. Every token of quest.getPrefix() must already be cached: otherwise imageListMap.get
     * returns null and addAll throws NullPointerException. Each slot keeps redrawing until a
     * candidate is accepted.
     */
    private ArrayList<String> getAleatoryImages(AleatoryImageInFolderQuestion quest, int posCorrect, int currentQuestionNumber, String previousSuccessResult) {
        ArrayList<String> result = new ArrayList<String>();
        String completePrefix = quest.getPrefix();
        StringTokenizer tokenizer = new StringTokenizer(completePrefix, ";");
        ArrayList<String> imageListWithPrefix = new ArrayList<String>();
        while (tokenizer.hasMoreTokens()) {
            String prefix = tokenizer.nextToken();
            // The pool may hold the same name more than once when tokens overlap, which raises
            // that name's chance of being drawn.
            imageListWithPrefix.addAll(this.imageListMap.get(prefix));
        }


        ArrayList<String> resultDescriptions = new ArrayList<String>();
        for (int i = 0; i < quest.getNumberOptions(); i++) {

            boolean valid = false;
            int trial = 0;
            while (!valid) {
                int random = Util.random(imageListWithPrefix.size());
                String imageName = imageListWithPrefix.get(random);
                trial++;
                String successTeamName = null;
                // In a later question N, the string resource "result<N>_<previous answer>"
                // supplies the description of the answer being carried over. For example, N=2 and
                // previous answer "abc" look up "result2_abc". If no such resource exists,
                // getIdentifier returns 0 and getString throws.
                if (currentQuestionNumber > 0) {
                    String prefix = "result" + currentQuestionNumber + "_";
                    int idTeam = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier(prefix + previousSuccessResult, "string", Configuration.getInstance().getActivityReferenceGame().getPackageName());
                    successTeamName = Configuration.getInstance().getActivityReferenceGame().getString(idTeam);
                }


                if (currentQuestionNumber > 0) {
                    // From the second question on, the correct slot always receives the previous
                    // answer, whatever was drawn, so the same answer stays correct.
                    if (i == posCorrect) {
                        imageName = previousSuccessResult;
                    }
                }

                if (!(quest instanceof AleatoryImageInFolderImageQuestion)
                        && (!Configuration.GAME_NAME_GUESSTEAM_15.equalsIgnoreCase(Configuration.getInstance().getGameName())
                        && !Configuration.GAME_NAME_GUESSTEAM_16.equalsIgnoreCase(Configuration.getInstance().getGameName())
                        && !Configuration.GAME_NAME_GUESSMULTI_16.equalsIgnoreCase(Configuration.getInstance().getGameName())

                )
                ) {
                    // Text questions outside the listed games accept an image only if it is not
                    // among the recent images and not already an option on this screen, and no
                    // slot but the correct one takes the previous correct image; the ring buffer
                    // then records it.
                    if (!isRepeat(imageName, trial) && result.indexOf(imageName) == -1
                            && (i == posCorrect || !imageName.equalsIgnoreCase(previousSuccessResult))) {
                        // Writes to the ring buffer only when the name is accepted, so rejected
                        // draws leave the buffer unchanged.
                        lastQuestions[lastQuestionPosition] = imageName;
                        lastQuestionPosition++;
                        if (lastQuestionPosition >= DUPLICATE_CONTROL) {
                            lastQuestionPosition = 0;
                        }
                        Log.i(Configuration.TAG, "Adding to options " + imageName);
                        result.add(imageName);
                        valid = true;
                    }
                } else {
                    // The description resource is "result_<name>" for the first question and
                    // "result<N>_<name>" later. For example, name "xyz" in question 3 looks up
                    // "result3_xyz".
                    String prefix = "result_";
                    if (currentQuestionNumber > 0) {
                        prefix = "result" + currentQuestionNumber + "_";

                    }
                    int idTeam = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier(prefix + imageName, "string", Configuration.getInstance().getActivityReferenceGame().getPackageName());
                    String teamName = Configuration.getInstance().getActivityReferenceGame().getString(idTeam);
                    Log.i(Configuration.TAG, "Validating " + prefix + imageName + " -->" + teamName);


                    // Compares descriptions rather than names, so two different images with the
                    // same description text are never both shown on one screen.
                    if (resultDescriptions.indexOf(teamName) == -1) {
                        if (currentQuestionNumber > 0) {
                            // The condition reduces to this: a slot other than posCorrect is
                            // rejected when its description equals the previous answer's
                            // description. The correct slot is always accepted. Nothing accepted
                            // here is written to the ring buffer.
                            if (i != posCorrect && (i == posCorrect || teamName.equalsIgnoreCase(successTeamName))) {
                                Log.i(Configuration.TAG, "It matches with the solution...... no inserting.....");
                            } else {
                                Log.i(Configuration.TAG, "Adding to options " + imageName + "--> " + teamName);
                                result.add(imageName);
                                resultDescriptions.add(teamName);
                                valid = true;
                            }
                        } else {
                            // The condition reduces to this: slots other than posCorrect are
                            // accepted regardless of history. The correct slot is rejected while
                            // its name is in the ring buffer, but only for the first 10 trials.
                            if (i != posCorrect || !isRepeat(imageName, trial) || i != posCorrect) {
                                lastQuestions[lastQuestionPosition] = imageName;
                                lastQuestionPosition++;
                                if (lastQuestionPosition >= DUPLICATE_CONTROL) {
                                    lastQuestionPosition = 0;
                                }
                                Log.i(Configuration.TAG, "Adding to options " + imageName + "--> " + teamName);
                                result.add(imageName);
                                resultDescriptions.add(teamName);
                                valid = true;
                            } else {
                                Log.i(Configuration.TAG, "Repeated in last 10 " + imageName + "-" + i + "-" + posCorrect);
                            }
                        }
                    } else {
                        Log.i(Configuration.TAG, "Repeated in screen with " + teamName + " - llevo " + i);
                    }
                }
            }
        }
        return result;
    }

    /**
     * For trial values above 10 this always returns false. That lets a slot be filled even when
     * every candidate in the pool is in the buffer; for example, trial 11 accepts a recently used
     * name.
     */
    private static boolean isRepeat(String imageName, int trial) {
        if (trial <= 10) {
            for (int i = 0; i < DUPLICATE_CONTROL; i++) {
                if (lastQuestions[i] != null && lastQuestions[i].equalsIgnoreCase(imageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Question number 0 starts a chain: it loads the prefixes and has no previous answer.
     */
    public void fill(AleatoryImageInFolderQuestion quest) throws QuizPlatformException {
        fill(quest, 0);
    }

    /**
     * With currentQuestionNumber 0, the prefixes are loaded. For GUESSPLAYER_15 tokens are stored
     * literally; for other games the folder search applies only when quest is not an
     * AleatoryImageInFolderImageQuestion. With a higher number nothing is loaded, so an earlier
     * call must have cached the prefixes, and quest's current image is taken as the previous
     * answer.
     */
    public void fill(AleatoryImageInFolderQuestion quest, int currentQuestionNumber) throws QuizPlatformException {

        String previousSuccessImage = null;
        if (currentQuestionNumber == 0) {
            if (Configuration.getInstance().getGameName().equalsIgnoreCase(Configuration.GAME_NAME_GUESSPLAYER_15)) {
                load(quest.getPrefix(), false);
            } else {
                load(quest.getPrefix(), !(quest instanceof AleatoryImageInFolderImageQuestion));
            }
        } else {
            previousSuccessImage = quest.getImg();
        }
        // The correct position is fixed before the draw so that getAleatoryImages can treat that
        // slot differently.
        int posCorrect = Util.random(quest.getNumberOptions());

        ArrayList<String> options = getAleatoryImages(quest, posCorrect, currentQuestionNumber, previousSuccessImage);

        // In a later question this value is overwritten below by the previous answer.
        quest.setImg(options.get(posCorrect));


        OptionList optList = new OptionList();
        for (int i = 0; i < quest.getNumberOptions(); i++) {
            Option opt = new Option();
            opt.setId(i);
            // Option text is the resource name itself, not its "result" description.
            opt.setText(options.get(i));
            opt.setCorrect(i == posCorrect);
            optList.add(opt);
        }

        if (currentQuestionNumber > 0) {
            // Puts back the carried-over answer as the question's image after the options are
            // built.
            quest.setImg(previousSuccessImage);
        }
        quest.setOptionList(optList);
    }
}
