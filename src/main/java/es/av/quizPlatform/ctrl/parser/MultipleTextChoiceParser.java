package es.av.quizPlatform.ctrl.parser;

import android.util.Log;

import es.av.quizPlatform.base.ImageWithMultipleTextChoiceQuestion;
import es.av.quizPlatform.base.MultipleTextChoiceQuestion;
import es.av.quizPlatform.base.Option;
import es.av.quizPlatform.base.OptionList;
import es.av.quizPlatform.base.Question;
import es.av.quizPlatform.util.Configuration;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses text multiple-choice questions and their subtypes. The order of options in the XML
 * decides which one is correct.
 */
public class MultipleTextChoiceParser extends QuestionParser {
	
	// Constructor. 
	public MultipleTextChoiceParser() {		
	}
	
	// Constructor. Se llama desde QuestionParser
	public MultipleTextChoiceParser(int id) {
		// The no-argument constructor leaves question null, so the subclasses using it must assign
		// one before parse.
		question = new MultipleTextChoiceQuestion(id);		
	}

	@Override
	public Question parse(XmlPullParser xml) throws XmlPullParserException, IOException {    	// Mostramos información de depuración
    	Log.i(Configuration.TAG,"Parsing MultipleTextChoiceParser....");
    	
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
					((MultipleTextChoiceQuestion) this.question).setHeader(readSimpleTagValue(xml, "header"));
				}
				
				// Procesamos el tag quest
				else if ( tagName.equals("quest") ) {
					((MultipleTextChoiceQuestion) this.question).setQuestion(readSimpleTagValue(xml,"quest"));
					
					// Logs the text just stored, which is "" when the quest element is empty.
					Log.i(Configuration.TAG, "\t" + ((MultipleTextChoiceQuestion) this.question).getQuestion());
				}

				// Procesamos el tag options
				else if ( tagName.equals("options") ) {
					((MultipleTextChoiceQuestion) this.question).setOptionList(readOptionListTag(xml));
				}
				
				// Procesamos el tag img
				else if ( tagName.equals("img") ) {
					((ImageWithMultipleTextChoiceQuestion) this.question).setImage(readSimpleTagValue(xml,"img"));
				}
				
				// Si el tag que encontramos no es ninguno de los anteriores, lo descartamos
				else {            
					// Drops unknown tags with their whole subtree.
					QuestionParser.skip(xml);
				}
			}
		}	
		
		return this.question;
    
	}
	
	/**
	 * parsea el tag 'options' de la linea pregunta actual y construye la Lista de opciones.
	 * La primera opcion es la correcta.
	 * @param xml Siguiente línea a parsear.
	 * @return Lista de opciones parseadas
	 */
	private OptionList readOptionListTag(XmlPullParser xml) throws IOException, XmlPullParserException {
		OptionList result = new OptionList();
		Option op;		
		
		// Throws XmlPullParserException unless the parser sits on the options start tag.
		xml.require(XmlPullParser.START_TAG, NAMESPACE, "options");
		// Ids are assigned in document order and count only option elements, not skipped siblings.
		int id=0;
		
		// Parseo las opciones de la imagen y las guardo
		while ( xml.next() != XmlPullParser.END_TAG ) {			
			if ( xml.getEventType() == XmlPullParser.START_TAG ) {				
				if ( xml.getName().equals("option") ) {
					// Creamos la opcion y obtenemos el contenido correspondiente
					op = new Option();
					op.setId(id);
					op.setText(readSimpleTagValue(xml, "option"));
					// Only the first option is correct. For example, three options get ids 0, 1
					// and 2, and only id 0 is marked correct. An empty options element gives an
					// empty list with no correct option.
					op.setCorrect((id==0));
					id++;
					
					// Añadimos la opcion al array de opciones					
					result.add(op);
				}
				else {            
					// Non-option children are skipped and do not use up an id.
					QuestionParser.skip(xml);
				}
			}
		}	
		
		return result;
	}
	
	/**
	 * Devuelve una cadena vacía.
	 */
	 @Override
	 public String toString(){
		 // Always yields an empty string.
		 StringBuffer expr = new StringBuffer();		 
		 
		 // Devolvemos la expresion
		 return expr.toString();
	 }
	
}
