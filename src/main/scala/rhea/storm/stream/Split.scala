/*
 * Splits a tuple's first field on single spaces and emits one tuple per piece; double spaces yield
 * empty pieces.
 */
package rhea.storm.stream

import backtype.storm.tuple.Values
import storm.trident.operation.BaseFunction
import storm.trident.operation.TridentCollector
import storm.trident.tuple.TridentTuple

/**
 * Split class
 * 
 */
class Split extends BaseFunction {
  override def execute(tuple: TridentTuple,collector: TridentCollector ): Unit = {
    val sentence = tuple.getString(0)
    for (word <- sentence.split(" ")) {
      collector.emit(new Values(word))
    }
  }
  
}
