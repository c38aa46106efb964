/*
 * Checks ApiValidation.validate against rules built by rule, covering string length bounds,
 * spaces, numeric bounds, empty values and unknown field types. Each test passes a value, a field
 * type name and a parsed rule, then asserts the Boolean result.
 */
package rhea.storm.stream

import org.json4s.jackson.JsonMethods._
import org.junit.Assert._
import org.junit.Test

class ApiValidationTest {

  /**
   * Every rule field is a JSON string, booleans and bounds included, so validate must read them
   * from strings. By default a value is required and spaces are not allowed.
   */
  private def rule(min: String, max: String, space: String = "false", required: String = "true") =
    parse(s"""{"required":"$required","min_length":"$min","max_length":"$max","space_allowed":"$space"}""")

  @Test def stringBoundsAreStrictAndMaxZeroIsOff(): Unit = {
    // "abc" fails with min 3 while "abcd" passes, so a length must exceed min, not equal it.
    // Likewise length 5 fails max 5, and max 0 lets 100 characters through.
    assertFalse(ApiValidation.validate("abc", "String", rule("3", "10")))
    assertTrue(ApiValidation.validate("abcd", "String", rule("3", "10")))
    assertTrue(ApiValidation.validate("abcd", "String", rule("0", "5")))
    assertFalse(ApiValidation.validate("abcde", "String", rule("0", "5")))
    assertTrue(ApiValidation.validate("a" * 100, "String", rule("0", "0")))
  }

  @Test def spacesPassOnlyWhenAllowed(): Unit = {
    assertTrue(ApiValidation.validate("a b", "String", rule("0", "0", space = "true")))
    assertFalse(ApiValidation.validate("a b", "String", rule("0", "0")))
    assertTrue(ApiValidation.validate("ab", "String", rule("0", "0")))
  }

  @Test def numbersAreComparedAsNumbers(): Unit = {
    assertFalse(ApiValidation.validate("10", "Integer", rule("10", "0")))
    assertTrue(ApiValidation.validate("9", "Integer", rule("2", "0")))
    // "100" fails max "50", though a string comparison would pass it because "100" sorts before
    // "50".
    assertFalse(ApiValidation.validate("100", "Integer", rule("0", "50")))
    assertTrue(ApiValidation.validate("2.5", "Float", rule("2", "3")))
    assertFalse(ApiValidation.validate("3.5", "Float", rule("2", "3")))
    assertFalse(ApiValidation.validate("11", "Float", rule("0", "10.5")))
  }

  @Test(expected = classOf[NumberFormatException]) def nonNumericValueThrows(): Unit = {
    ApiValidation.validate("ten", "Integer", rule("0", "0"))
  }

  @Test def emptyValueFailsOnlyWhenRequired(): Unit = {
    for (fieldType <- Seq("String", "Integer", "Float", "Timestamp"))
      // Min is -1 so that the empty value's length 0 clears the strict bound; the failure then
      // comes from required alone.
      assertFalse(fieldType, ApiValidation.validate("", fieldType, rule("-1", "0")))
    assertTrue(ApiValidation.validate("", "Timestamp", rule("-1", "0", required = "false")))
  }

  @Test def unknownFieldTypeIsInvalid(): Unit = {
    // The lowercase "string" is rejected, so field type names are case-sensitive.
    assertFalse(ApiValidation.validate("abcd", "Date", rule("0", "0")))
    assertFalse(ApiValidation.validate("abcd", "string", rule("0", "0")))
  }
}
