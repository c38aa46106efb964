/*
 * Builds a Storm Trident topology that reads messages from the Kafka topic "test", located through
 * ZooKeeper at localhost:2181, and runs it on an in-process local cluster. Each message's text
 * goes through TridentValidationBolt, which produces a "word" field, and Debug then prints every
 * resulting tuple.
 */
package rhea.storm.stream

import backtype.storm.generated.StormTopology
import backtype.storm.{Config, LocalCluster, LocalDRPC}
import backtype.storm.spout.SchemeAsMultiScheme
import backtype.storm.tuple.{Fields, Values}
import storm.kafka.trident.{TransactionalTridentKafkaSpout, TridentKafkaConfig}
import storm.kafka.{StringScheme, ZkHosts}
import storm.trident.TridentTopology
import storm.trident.operation.{BaseFunction, TridentCollector}
import storm.trident.operation.builtin.Debug
import storm.trident.tuple.TridentTuple

object TridentWordCount {
  /**
   * Emits one tuple per piece of the first field split on single spaces, so "a b" gives "a" and
   * "b", and "a  b" also gives an empty word between them.
   */
  class Split extends BaseFunction {
    override def execute(tuple: TridentTuple, collector: TridentCollector) {
      val sentence = tuple.getString(0)
      for(word <- sentence.split(" ")) {
        collector.emit(new Values(word));  
      }
    }  
  }

  def buildTopology(drpc: LocalDRPC): StormTopology = {

    val zkHosts = new ZkHosts("localhost:2181")
    val kafkaConfig = new TridentKafkaConfig(zkHosts, "test")
    // StringScheme decodes each message as UTF-8 text into the field "str", which the stream below
    // selects.
    kafkaConfig.scheme = new SchemeAsMultiScheme(new StringScheme())

    val kafkaSpout = new TransactionalTridentKafkaSpout(kafkaConfig)
        val topology = new TridentTopology()
    topology.newStream("kafkaSpout", kafkaSpout)
      .each(new Fields("str"), new TridentValidationBolt(), new Fields("word")).each(new Fields("word"), new Debug())

    topology.build()
  }

  def main(args: Array[String]): Unit = {
    val conf = new Config()
    // With Trident this caps how many batches are in flight at once at 20.
    conf.setMaxSpoutPending(20)
    conf.setNumWorkers(3)
    val drpc = new LocalDRPC()
    val cluster = new LocalCluster()
    cluster.submitTopology("TridentWordCount", conf, buildTopology(drpc))
  }  	
}
