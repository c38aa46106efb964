/*
 * Starts RheaTopology, sends two messages on Kafka topic test and waits for each to land in the
 * success or failed family of the row "actual". The source row key is the API key and SOURCE_ID
 * joined by "::".
 */
package rhea.storm.stream

import io.jvm.uuid._
import org.junit.Assert._
import org.junit.Test

class RheaTopologyTest {

  @Test def messagesFromKafkaAreValidatedIntoHbase(): Unit = {
    val apiKey = "rhea-" + UUID.random
    TestHosts.putRow("source", apiKey + "::7", """[
      {"key_name":"name","field_type":"String","required":"true","min_length":"0","max_length":"10","space_allowed":"false","default_value":""},
      {"key_name":"age","field_type":"Integer","required":"true","min_length":"0","max_length":"150","default_value":"20"}]""")
    val passing = s"""{"API_KEY":"$apiKey","SOURCE_ID":"7","name":"bob"}"""
    // The failing message has a space in name, where space_allowed is false; the passing one omits
    // age and must still succeed.
    val failing = s"""{"API_KEY":"$apiKey","SOURCE_ID":"7","name":"bob smith","age":30}"""

    RheaTopology.main(Array())
    TestHosts.send(passing, failing)

    def count(family: String, message: String) = TestHosts.cells("actual", family).count(_ == message)
    assertTrue(TestHosts.waitUntil(count("success", passing) == 1 && count("failed", failing) == 1))
    // Checking the opposite family rules out a message being written to both.
    assertEquals(0, count("failed", passing))
    assertEquals(0, count("success", failing))
  }
}
