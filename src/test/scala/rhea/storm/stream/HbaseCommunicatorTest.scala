/*
 * Runs HbaseCommunicator against live HBase through TestHosts. After its first read, a key's
 * source and source_rule are cached, a key with no row yields JNothing, and addRow adds a cell per
 * call under the family given as its third argument. Random UUID keys keep runs from sharing rows
 * or cache entries.
 */
package rhea.storm.stream

import io.jvm.uuid._
import org.json4s.JNothing
import org.json4s.jackson.JsonMethods._
import org.junit.Assert._
import org.junit.Test

class HbaseCommunicatorTest {

  @Test def firstReadOfAKeyIsCached(): Unit = {
    val key = "cache-" + UUID.random
    TestHosts.putRow("source", key, """[{"key_name":"a"}]""")
    TestHosts.putRow("source_rule", key, """[{"name":"a"}]""")
    assertEquals(parse("""[{"key_name":"a"}]"""), HbaseCommunicator.getSource(key))
    assertEquals(parse("""[{"name":"a"}]"""), HbaseCommunicator.getSourceRule(key))
    // The rows are overwritten with "[]", yet the later reads still return the first JSON, which
    // proves it was cached.
    TestHosts.putRow("source", key, "[]")
    TestHosts.putRow("source_rule", key, "[]")
    assertEquals(parse("""[{"key_name":"a"}]"""), HbaseCommunicator.getSource(key))
    assertEquals(parse("""[{"name":"a"}]"""), HbaseCommunicator.getSourceRule(key))
  }

  @Test def aKeyWithNoRowHasNoRules(): Unit = {
    assertEquals(JNothing, HbaseCommunicator.getSource("missing-" + UUID.random))
  }

  @Test def addRowAddsACellUnderTheFamilyOnEachCall(): Unit = {
    val key = "row-" + UUID.random
    HbaseCommunicator.addRow(key, "one", "success")
    HbaseCommunicator.addRow(key, "one", "success")
    HbaseCommunicator.addRow(key, "two", "failed")
    // Two identical calls leave two cells, so each call writes under a new qualifier rather than
    // overwriting.
    assertEquals(Seq("one", "one"), TestHosts.cells(key, "success"))
    assertEquals(Seq("two"), TestHosts.cells(key, "failed"))
  }
}
