package rhea.storm.stream

import java.util.Properties

import org.apache.hadoop.hbase.client.{Get, HTable, Put}
import org.apache.hadoop.hbase.util.Bytes
import org.apache.kafka.clients.producer.{KafkaProducer, ProducerRecord}

import scala.collection.JavaConverters._

/**
 * What the tests against the hosts of services/start share: rows in HBase, messages on topic test
 * and a bounded wait. Tables get handles of their own, apart from the ones the bolts use.
 */
object TestHosts {

  def putRow(table: String, key: String, json: String): Unit = {
    val put = new Put(Bytes.toBytes(key))
    put.add(Bytes.toBytes("cf"), Bytes.toBytes("json"), Bytes.toBytes(json))
    new HTable(HbaseCommunicator.conf, table).put(put)
  }

  /** The values of the cells of a row of apiRequestTable under a family */
  def cells(key: String, family: String): Seq[String] = {
    val result = new HTable(HbaseCommunicator.conf, "apiRequestTable").get(new Get(Bytes.toBytes(key)))
    Option(result.getFamilyMap(Bytes.toBytes(family))).toSeq.flatMap(_.values.asScala.map(Bytes.toString))
  }

  def send(messages: String*): Unit = {
    val props = new Properties
    props.put("bootstrap.servers", "localhost:9092")
    props.put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer")
    props.put("value.serializer", "org.apache.kafka.common.serialization.StringSerializer")
    val producer = new KafkaProducer[String, String](props)
    messages.foreach(message => producer.send(new ProducerRecord[String, String]("test", message)).get())
    producer.close()
  }

  /** Polls until done holds, for three minutes at most; returns whether it holds */
  def waitUntil(done: => Boolean): Boolean = {
    val deadline = System.currentTimeMillis + 180000
    while (!done && System.currentTimeMillis < deadline) Thread.sleep(1000)
    done
  }
}
