/*
 * Drives Trident functions directly, without running a topology, using a one-field "sentence"
 * tuple and a collector that records each emitted value list. Reported errors are rethrown, so
 * they fail the test.
 */
package rhea.storm.stream

import java.util.{List => JList}

import backtype.storm.tuple.Fields
import org.junit.Assert._
import org.junit.Test
import storm.trident.operation.{BaseFunction, TridentCollector}
import storm.trident.tuple.TridentTupleView

import scala.collection.JavaConverters._
import scala.collection.mutable.ListBuffer

class TridentFunctionsTest {

  private def run(function: BaseFunction, sentence: String): Seq[Seq[AnyRef]] = {
    val emitted = ListBuffer[Seq[AnyRef]]()
    val collector = new TridentCollector {
      def emit(values: JList[AnyRef]): Unit = emitted += values.asScala.toList
      def reportError(error: Throwable): Unit = throw error
    }
    function.execute(TridentTupleView.createFreshTuple(new Fields("sentence"), sentence), collector)
    emitted
  }

  @Test def splitEmitsEveryWordEvenEmptyOnes(): Unit = {
    for (split <- Seq(new Split, new TridentWordCount.Split))
      // "a  b" has two spaces, so splitting on single spaces yields an empty word between them,
      // and both Split classes must emit it.
      assertEquals(Seq(Seq("a"), Seq(""), Seq("b")), run(split, "a  b"))
  }

  @Test def printPrintsTheTupleAndEmitsNothing(): Unit = {
    val out = new java.io.ByteArrayOutputStream
    // Console.withOut captures what Print writes, so the test can check that the output holds the
    // sentence while nothing is emitted.
    Console.withOut(out)(assertEquals(Nil, run(new Print, "hello world")))
    assertTrue(out.toString, out.toString.contains("hello world"))
  }
}
