/*
 * Declares an empty class with no fields or methods.
 */
package es.av.quizPlatform.base;

public class Typeface {
}
