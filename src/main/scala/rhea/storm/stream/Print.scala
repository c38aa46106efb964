/*
 * Trident function that prints each incoming tuple to standard output and emits nothing
 * downstream.
 */
package rhea.storm.stream

import storm.trident.operation.BaseFunction
import storm.trident.operation.TridentCollector
import storm.trident.tuple.TridentTuple

/**
 * Print class
 * 
 */
class Print extends BaseFunction {
  
  override def execute(tuple: TridentTuple, collector: TridentCollector): Unit = {
    println(tuple)
  }
  
}
