package es.av.quizPlatform.ctrl.parser;

import android.util.Log;

import es.av.quizPlatform.base.Question;
import es.av.quizPlatform.util.Configuration;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 *	Clase base que deberán extender los parser correspondientes a cada uno de los tipos de pregunta
 */
public abstract class QuestionParser {
	
	/************************************************** ATRIBUTOS ******************************************************************/		
			
	protected Question question=null; 
	
	public static String NAMESPACE = ""; 
	public static String TAG_LEVEL = "level";
	
	/********************************************** FIN ATRIBUTOS ******************************************************************/	
	
	
	/************************************************** MÉTODOS *******************************************************************/
	
	
	/**
	 * Efectúa el parsing de los datos cargados en el parser para construir una nueva
	 * pregunta.
	 */
	public abstract Question parse(XmlPullParser xml) throws XmlPullParserException, IOException;	

	 // Contador de lineas parseadas, usado como id de cada pregunta
	 private static int id=0;
	 
	/**
	 * Obtiene un QuestionParser en función del tipo de pregunta recibido
	 * @param type Tipo de pregunta
	 * @return QuestionParser Parser para el tipo recibido
	 */
	 public static QuestionParser factory(String type) {
		 // The shared static counter is incremented before dispatch, so ids start at 1 and never
		 // reset in this class. An unknown type still uses up an id.
		 id++;
		 
		 // The log shows the id that the returned parser will give its question.
		 Log.i(Configuration.TAG, "Line " + id + " - " + type);
		 
		 // Tipo AleatoryImageInFolderQuestion
		 if ( type.equalsIgnoreCase(Question.TYPE_ALEATORYIMAGE_INFOLDER) )
			 return new AleatoryImageInFolderParser(id);
		 // Tipo AleatoryImageInFolderImageQuestion
		 else if ( type.equalsIgnoreCase(Question.TYPE_ALEATORYIMAGE_INFOLDER_IMAGE) )
			 return new AleatoryImageInFolderImageParser(id);
		 // Tipo MultipleTextChoiceQuestion
		 else if ( type.equalsIgnoreCase(Question.TYPE_TEXT_MULTIPLETEXTCHOICE) )
			 return new MultipleTextChoiceParser(id);
		 // Tipo ImageWithMultipleTextChoiceQuestion
		 else if ( type.equalsIgnoreCase(Question.TYPE_IMG_MULTIPLETEXTCHOICE) )
			 return new ImageWithMultipleTextChoiceParser(id);	 
		 // Tipo OrderImageWithMultipleTextChoiceQuestion
		 else if ( type.equalsIgnoreCase(Question.TYPE_ORDER_MULTIPLETEXTCHOICE) )
			 return new OrderImageWithMultipleTextChoiceParser(id);
		 // Tipo ProgressiveImageWithMultipleTextChoiceQuestion
		 else if ( type.equalsIgnoreCase(Question.TYPE_PROGRESSIVE_IMG_MULTIPLETEXTCHOICE) )
			 return new ProgressiveImageWithMultipleTextChoiceParser(id);
		 // Tipo ProgressiveImageWriteSolutionQuestion
		 else if ( type.equalsIgnoreCase(Question.TYPE_PROGRESSIVE_IMG_WRITESOLUTION) )
			 return new ProgressiveImageWriteSolutionParser(id);
		 // Tipo ProgressiveImageHangmanQuestion
		 else if ( type.equalsIgnoreCase(Question.TYPE_PROGRESSIVE_IMG_HANGMAN) )
			 return new ProgressiveImageHangmanParser(id);
		 // Tipo ScratchImageQuestion
		 else if ( type.equalsIgnoreCase(Question.TYPE_SCRATCH_IMG) )
			 return new ScratchImageParser(id);
		 // Resto de tipos
		 else 			 
			 return null;
	 }
		 
	 /**
     * Extrae el valor de texto del tag actual.
     */
	 protected String readText(XmlPullParser xml) throws IOException, XmlPullParserException {
		 // Returns "" when the element has no text, for example an empty quest element.
		 String result = "";
		 if (xml.next() == XmlPullParser.TEXT) {
			 result = xml.getText();
			 // nextTag moves to the end tag. It throws XmlPullParserException if the text is
			 // followed by anything other than whitespace and a tag, such as mixed content.
			 xml.nextTag();
		 }
		 return result;
	 }
	 
	 
	 /**
	  * Método auxiliar que nos permite saltarnos los tags que no interesan
	  */
	 public static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
			// Precondition: the parser must be on the start tag to skip.
			if (parser.getEventType() != XmlPullParser.START_TAG) {
		        throw new IllegalStateException();
		    }		    
			// Permite controlar la anidación de tags
		    int depth = 1;
		    // depth counts open tags. For example, a tag with one child moves 1→2→1→0, ending on
		    // the skipped tag's own END_TAG.
		    while (depth != 0) {
		        switch (parser.next()) {
		        case XmlPullParser.END_TAG:
		            depth--;
		            break;
		        case XmlPullParser.START_TAG:
		            depth++;
		            break;
		        }
		    }
	 }
	 
	 
	 /**
	  * 
	  * Parsea los tags simples y devuelve su valor
	  * @param xml Parser situado al inicio del tag
	  * @param tag Nombre del tag esperado
	  * @return Texto contenido en el tag
	  * @throws IOException
	  * @throws XmlPullParserException
	  */
	 public String readSimpleTagValue(XmlPullParser xml,String tag) throws IOException, XmlPullParserException {    	
			// The parser must be at this tag's start, or XmlPullParserException is thrown.
			xml.require(XmlPullParser.START_TAG, NAMESPACE, tag);
	        String value = readText(xml);
	        // This confirms readText left the parser on the matching end tag, so the caller's loop
	        // continues after it.
	        xml.require(XmlPullParser.END_TAG, NAMESPACE, tag);	  
	        return value;	    
	 }
		            	 
}
