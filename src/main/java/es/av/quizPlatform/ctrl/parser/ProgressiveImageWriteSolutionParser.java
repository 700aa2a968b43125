package es.av.quizPlatform.ctrl.parser;

import android.util.Log;

import es.av.quizPlatform.base.ProgressiveImageWriteSolutionQuestion;
import es.av.quizPlatform.base.Question;
import es.av.quizPlatform.util.Configuration;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses write-the-solution questions from the header, quest, img and prefix tags.
 */
public class ProgressiveImageWriteSolutionParser extends QuestionParser {
	
	// Constructor. Se llama desde QuestionParser
	public ProgressiveImageWriteSolutionParser(int id) {
		question = new ProgressiveImageWriteSolutionQuestion(id);		
	}

	/**
	 * parsea la linea y construye la pregunta dependiendo del tipo.
	 * @param xml Siguiente linea a parsear
	 * @return Pregunta parseada.
	 */
	@Override
    public Question parse(XmlPullParser xml) throws XmlPullParserException, IOException {
    	// Mostramos información de depuración
    	Log.i(Configuration.TAG,"Parsing ProgressiveImageWriteSolutionParser....");
    	
    	// Obtenemos el atributo level pues es el mismo para todos los elementos
    	String level = xml.getAttributeValue(NAMESPACE, TAG_LEVEL);
    	// A missing or non-integer level attribute throws NumberFormatException before children
    	// are read.
    	this.question.setLevel(Integer.parseInt(level));

    	/**
    	 *  Parseamos los tags
    	 */
		while ( xml.next() != XmlPullParser.END_TAG ) {
			if ( xml.getEventType() == XmlPullParser.START_TAG ) {
				String tagName = xml.getName();
	
				// Procesamos el tag header
				if ( tagName.equals("header") ) {
					((ProgressiveImageWriteSolutionQuestion) this.question).setHeader(readSimpleTagValue(xml, "header"));
				}
				
				// Procesamos el tag quest
				else if ( tagName.equals("quest") ) {
					((ProgressiveImageWriteSolutionQuestion) this.question).setQuestion(readSimpleTagValue(xml,"quest"));
				}

				// Procesamos el tag img
				else if ( tagName.equals("img") ) {
					((ProgressiveImageWriteSolutionQuestion) this.question).setImage(readSimpleTagValue(xml,"img"));
				}

				// Procesamos el tag prefix
				else if ( tagName.equals("prefix") ) {
					((ProgressiveImageWriteSolutionQuestion) this.question).setPrefix(readSimpleTagValue(xml,"prefix"));
				}
				
				// Si el tag que encontramos no es ninguno de los anteriores, lo descartamos
				else {            
					// Skips the unknown tag together with its subtree.
					QuestionParser.skip(xml);                                
				}
			}
		}	
		
		// Returns the instance created in the constructor.
		return this.question;
    
	}
}
