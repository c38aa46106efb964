/*
 * Builds a topology and runs it inside an in-process local cluster: a Kafka spout reading topic
 * "test" feeds a validation bolt.
 */
package rhea.storm.stream

import org.apache.storm.hbase.bolt.HBaseBolt
import org.apache.storm.hbase.bolt.mapper.SimpleHBaseMapper
import storm.kafka.{ZkHosts, KafkaSpout, SpoutConfig}

import backtype.storm.{Config, LocalCluster}
import backtype.storm.tuple.Fields
import backtype.storm.topology.TopologyBuilder

object RheaTopology {

  def main (args: Array[String]): Unit = {

    val zkHosts = new ZkHosts("localhost:2181")
    // Reads topic "test" with an empty ZooKeeper root and consumer id "storm-kafka", under which
    // the spout keeps its offsets.
    val kafkaConfig = new SpoutConfig(zkHosts, "test", "", "storm-kafka")
    val kafkaSpout = new KafkaSpout(kafkaConfig)
    val mapper = new SimpleHBaseMapper().withRowKeyField("word").withColumnFields(new Fields("word")).withColumnFamily("cf")
    val hbaseBolt = new HBaseBolt("WordCount",mapper).withConfigKey("hbase.conf")

    val builder = new TopologyBuilder

    // setSpout(id, spout, parallelism_hint)
    builder.setSpout("word", kafkaSpout, 10)

    // Shuffle grouping hands each tuple from the "word" spout to one of the three validation tasks
    // at random.
    builder.setBolt("validation", new ValidationBolt, 3).shuffleGrouping("word")

    val config = new Config
    config.setDebug(true)
    config.setNumWorkers(3)

    val cluster = new LocalCluster
    cluster.submitTopology("RheaTopology", config, builder.createTopology)
  }

}
