package es.av.quizPlatform.ctrl.parser;

import android.util.Log;

import es.av.quizPlatform.base.ProgressiveImageHangmanQuestion;
import es.av.quizPlatform.base.Question;
import es.av.quizPlatform.util.Configuration;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses hangman questions from the header, quest, img and prefix tags.
 */
public class ProgressiveImageHangmanParser extends QuestionParser {
	
	// Constructor. Se llama desde QuestionParser
	public ProgressiveImageHangmanParser(int id) {
		question = new ProgressiveImageHangmanQuestion(id);		
	}
	
	/**
	 * parsea la linea y construye la pregunta dependiendo del tipo.
	 * @param xml Siguiente linea a parsear
	 * @return Pregunta parseada.
	 */
	@Override
    public Question parse(XmlPullParser xml) throws XmlPullParserException, IOException {
    	// Mostramos información de depuración
    	Log.i(Configuration.TAG,"Parsing ProgressiveImageHangmanParser....");
    	
    	// Obtenemos el atributo level pues es el mismo para todos los elementos
    	String level = xml.getAttributeValue(NAMESPACE, TAG_LEVEL);
    	// A missing or non-integer level attribute throws NumberFormatException.
    	this.question.setLevel(Integer.parseInt(level));

    	/**
    	 *  Parseamos los tags
    	 */
		while ( xml.next() != XmlPullParser.END_TAG ) {
			if ( xml.getEventType() == XmlPullParser.START_TAG ) {
				String tagName = xml.getName();
	
				// Procesamos el tag header
				if ( tagName.equals("header") ) {
					((ProgressiveImageHangmanQuestion) this.question).setHeader(readSimpleTagValue(xml, "header"));
				}
				
				// Procesamos el tag quest
				else if ( tagName.equals("quest") ) {
					((ProgressiveImageHangmanQuestion) this.question).setQuestion(readSimpleTagValue(xml,"quest"));
				}

				// Procesamos el tag img
				else if ( tagName.equals("img") ) {
					((ProgressiveImageHangmanQuestion) this.question).setImage(readSimpleTagValue(xml,"img"));
				}

				// Procesamos el tag prefix
				else if ( tagName.equals("prefix") ) {
					((ProgressiveImageHangmanQuestion) this.question).setPrefix(readSimpleTagValue(xml,"prefix"));
				}
				
				// Si el tag que encontramos no es ninguno de los anteriores, lo descartamos
				else {            
					// Skips the unknown tag together with its nested content.
					QuestionParser.skip(xml);                                
				}
			}
		}	
		
		// Returns the instance created in the constructor.
		return this.question;
    
	}

}
