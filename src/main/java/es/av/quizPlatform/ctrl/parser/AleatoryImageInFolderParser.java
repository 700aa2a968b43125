package es.av.quizPlatform.ctrl.parser;

import android.util.Log;

import es.av.quizPlatform.base.AleatoryImageInFolderQuestion;
import es.av.quizPlatform.base.Question;
import es.av.quizPlatform.util.Configuration;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * Parser para las preguntas del tipo AleatoryImageFolder
 * 
 *
 */
public class AleatoryImageInFolderParser extends QuestionParser {
	
	// Constructor. Se llama desde QuestionParser
	public AleatoryImageInFolderParser(int id) {
		// parse casts question to AleatoryImageInFolderQuestion, so subclasses must assign that
		// type or a subtype of it.
		question = new AleatoryImageInFolderQuestion(id);		
	}
	
	/**
	 * parsea la linea y construye la pregunta dependiendo del tipo.
	 * @param xml Siguiente linea a parsear
	 * @return Pregunta parseada.
	 */
	@Override
    public Question parse(XmlPullParser xml) throws XmlPullParserException, IOException {
    	// Mostramos información de depuración
    	Log.i(Configuration.TAG,"Parsing AleatoryImageInFolderParser....");
    	
    	// Obtenemos el atributo level pues es el mismo para todos los elementos
    	String level = xml.getAttributeValue(NAMESPACE, TAG_LEVEL);
    	// A missing level attribute (null) or a non-numeric one throws NumberFormatException
    	// before any child tag is read.
    	this.question.setLevel(Integer.parseInt(level));

    	/**
    	 *  Parseamos los tags
    	 */
		while ( xml.next() != XmlPullParser.END_TAG ) {
			// Text and whitespace events between children are ignored.
			if ( xml.getEventType() == XmlPullParser.START_TAG ) {
				String tagName = xml.getName();
	
				// Procesamos el tag header
				if ( tagName.equals("header") ) {
					((AleatoryImageInFolderQuestion) this.question).setHeader(readSimpleTagValue(xml, "header"));
				}
				
				// Procesamos el tag quest
				else if ( tagName.equals("quest") ) {
					((AleatoryImageInFolderQuestion) this.question).setQuestion(readSimpleTagValue(xml,"quest"));
				}
	
				// Procesamos el tag prefix
				else if ( tagName.equals("prefix") ) {
					((AleatoryImageInFolderQuestion) this.question).setPrefix(readSimpleTagValue(xml,"prefix"));
				}
				
				// Procesamos el tag number_options
				else if ( tagName.equals("number_options") ) {
					// An empty element yields "" from readText, so Integer.valueOf throws
					// NumberFormatException.
					int numOps = Integer.valueOf(readSimpleTagValue(xml,"number_options"));
					((AleatoryImageInFolderQuestion) this.question).setNumberOptions(numOps);
				}
				
				// Si el tag que encontramos no es ninguno de los anteriores, lo descartamos
				else {            
					// Consumes the whole subtree of the unknown tag, so its inner end tags cannot
					// end the outer loop.
					QuestionParser.skip(xml);
				}
			}
		}	
		
		// Returns the single instance built in the constructor, so a parser serves one question
		// only.
		return this.question;	    	
	} 	
	
}
