package rhea.storm.stream

import org.json4s._
import org.json4s.jackson.JsonMethods._

/**
 * Api Validation class
 * Used to validate api requests according to Types
 */
object ApiValidation {

  /**
   * Matching is exact and case-sensitive; an unknown field type makes the value invalid.
   */
  def validate(value:String, fieldType:String, jsonResult:JValue):Boolean = fieldType match {

    case "String" => stringValidation(jsonResult, value)
    case "Integer" => integerValidation(jsonResult, value)
    case "Float" => floatValidation(jsonResult, value)
    case "Timestamp" => timestampValidation(jsonResult, value)
    case _ => false
  }

  /**
   * For string validation
   */
  def stringValidation(jsonResult:JValue, value:String) = {

    // && short-circuits, so later checks run only while earlier ones pass.
    required(extractValue(jsonResult, "required"), value) &&
      minLength(extractValue(jsonResult, "min_length"), value) &&
      maxLength(extractValue(jsonResult, "max_length"), value) &&
      spaceAllowed(extractValue(jsonResult, "space_allowed"), value)

  }

  /**
   * For integer validation
   *
   */
  def integerValidation(jsonResult:JValue, value:String) = {
    required(extractValue(jsonResult, "required"), value) &&
      numericMinLength(extractValue(jsonResult, "min_length"), value) &&
      numericMaxLength(extractValue(jsonResult, "max_length"), value)
  }

  /**
   * For float validation
   *
   */
  def floatValidation(jsonResult:JValue, value:String) = {
    required(extractValue(jsonResult, "required"), value) &&
      numericMinLength(extractValue(jsonResult, "min_length"), value) &&
      numericMaxLength(extractValue(jsonResult, "max_length"), value)
  }

  /**
   * For timestamp validation
   */
  def timestampValidation(jsonResult:JValue, value:String) = {
    required(extractValue(jsonResult, "required"), value)
  }

  /**
   * For required
   */
  private def required(required:String, value:String): Boolean = {
    // Only an empty value fails, and only when the rule says exactly "true".
    if(required == "true" && value.length == 0)
      false
    else
      true
  }

  /**
   * Checks for minimum length
   */
  private def minLength(length:String, value:String): Boolean = {
    // Strict comparison: with min_length 3, "abc" fails and "abcd" passes.
    value.length > length.toInt
  }

  /**
   * Checks for max length
   */
  private def maxLength(length:String, value:String): Boolean = {
    // A limit of 0 turns the upper bound off; otherwise it is strict, so max_length 5 accepts at
    // most 4 characters.
    if(value.length < length.toInt || length.toInt == 0) true else false
  }

  /**
   * Checks for numeric min value
   */
  private def numericMinLength(length:String, value:String): Boolean = {
    // Compares the numeric value, not its digit count: "10" with min_length 10 fails. A
    // non-numeric value throws NumberFormatException.
    value.toFloat > length.toFloat
  }

  /**
   * Checks for numeric max value
   */
  private def numericMaxLength(length:String, value:String): Boolean = {
    // A limit of 0 turns the upper bound off.
    if(value.toFloat < length.toFloat || length.toFloat == 0)
      true
    else
      false
  }

  /**
   * Checks for space
   */
  private def spaceAllowed(spaceAllowed:String, value:String): Boolean = {
    // With "true" spaces are accepted; any other setting rejects a value containing a space.
    if(spaceAllowed == "true") {
      if(value.contains(" "))
        true
      else
        true
    } else {
      if(value.contains(" "))
        false
      else
        true
    }
  }

  /**
   * Extracts the value from jsonResult where jsonResult is the key value pair of validation rules
   */
  private def extractValue(jsonResult:JValue, key:String) = {
    // Every double quote is removed, including ones inside the value, so the JSON string "5"
    // becomes the text 5.
    compact(render(jsonResult \ key)).replace("\"", "")
  }

}
