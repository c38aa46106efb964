/*
 * Runs TridentWordCount end to end against Kafka, HBase and Redis, and checks that
 * TridentValidationBolt releases its Redis connections. The first test stores source and
 * source_rule rows under apiKey::7, then sends one passing and one failing message. It then checks
 * the HBase cells, the Redis list of rule-match messages under the user key, and the Redis
 * counters.
 */
package rhea.storm.stream

import backtype.storm.tuple.Fields
import com.redis.RedisClient
import io.jvm.uuid._
import org.junit.Assert._
import org.junit.Test
import storm.trident.tuple.TridentTupleView

class TridentWordCountTest {

  @Test def messagesFromKafkaAreValidatedIntoHbaseAndRedis(): Unit = {
    // userKey ends in "::7" to match SOURCE_ID 7 in the messages; apiKey drops that suffix for the
    // API_KEY field.
    val userKey = "trident-" + UUID.random + "::7"
    val apiKey = userKey.stripSuffix("::7")
    TestHosts.putRow("source", userKey,
      """[{"key_name":"name","field_type":"String","required":"true","min_length":"0","max_length":"10","space_allowed":"false","default_value":""},
      {"key_name":"age","field_type":"Integer","required":"true","min_length":"0","max_length":"150","default_value":"20"}]""")
    TestHosts.putRow("source_rule", userKey, """[{"name":"name","value":"bob","action":"="},{"name":"age","value":"30","action":"="}]""")
    val passing = s"""{"API_KEY":"$apiKey","SOURCE_ID":"7","name":"bob","age":30}"""
    val failing = s"""{"API_KEY":"$apiKey","SOURCE_ID":"7","name":"bob smith","age":31}"""
    val redis = new RedisClient("localhost", 6379)
    def counter(name: String) = redis.get(name).fold(0)(_.toInt)
    // The counters persist across runs and are never reset here, so they are read first and later
    // compared with >.
    val (success, failed) = (counter("success"), counter("failed"))

    TridentWordCount.main(Array())
    TestHosts.send(passing, failing)

    def stored(family: String) = TestHosts.cells("actual", family)
    assertTrue(TestHosts.waitUntil(stored("success").contains(passing) && stored("failed").contains(failing)))
    assertEquals(1, stored("success").count(_ == passing))
    assertEquals(1, stored("failed").count(_ == failing))
    // Neither rule matches the failing message, so both entries come from the passing one; the
    // expected order is age before name, the reverse of the rule order.
    assertEquals(Seq(Some("Rule matches for age and value 30"), Some("Rule matches for name and value bob")),
      redis.lrange(userKey, 0, -1).get)
    assertTrue(counter("success") > success && counter("failed") > failed)
  }

  @Test def eachTupleClosesItsRedisConnection(): Unit = {
    val redis = new RedisClient("localhost", 6379)
    // Parses the connected_clients figure out of the Redis INFO text.
    def clients = "connected_clients:(\\d+)".r.findFirstMatchIn(redis.info.get).get.group(1).toInt
    val before = clients
    val tuple = TridentTupleView.createFreshTuple(new Fields("str"), s"""{"API_KEY":"closed-${UUID.random}","SOURCE_ID":"7"}""")
    // Twenty executions must leave the client count unchanged, so each execute has to close the
    // connection it opens.
    for (_ <- 1 to 20) new TridentValidationBolt().execute(tuple, null)
    assertEquals(before, clients)
  }
}
