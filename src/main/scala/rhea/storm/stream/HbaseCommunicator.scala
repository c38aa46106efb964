package rhea.storm.stream

import org.apache.hadoop.hbase._
import org.apache.hadoop.hbase.client.{HTable,Get,Put}
import org.apache.hadoop.hbase.util.Bytes
import org.json4s._
import org.json4s.jackson.JsonMethods._
import _root_.io.jvm.uuid._

import scala.collection.mutable

/**
 * Hbase connector class
 *
 * Singleton class
 * 
 */
object HbaseCommunicator {
  
  /**
   * Tables open on first access to this object and are shared by every caller in the JVM; the
   * methods below are synchronized, as neither HTable nor the caches are thread-safe.
   */
  val conf = HBaseConfiguration.create()
  val sourceTable = new HTable(conf, "source")
  val sourceRuleTable = new HTable(conf, "source_rule")
  val apiRequestTable = new HTable(conf, "apiRequestTable")

  /**
   * Entries never expire, so HBase rows changed after the first read are not seen here.
   */
  val localCache:mutable.Map[String, JValue] = mutable.Map()
  val localSourceRuleCache:mutable.Map[String, JValue] = mutable.Map()

  def getSource(key:String) = synchronized {
    // getOrElseUpdate only evaluates the fetch when the key is missing.
    localCache.getOrElseUpdate(key, fetchHbase(key, "source"))
  }

  def getSourceRule(key:String) = synchronized {
    localSourceRuleCache.getOrElseUpdate(key, fetchHbase(key, "source_rule"))
  }

  def addRow(key:String, params:String, validationType:String) = synchronized {
    val theput = new Put(Bytes.toBytes(key))
    // A random UUID qualifier makes each call add a new column instead of overwriting the previous
    // one.
    theput.add(Bytes.toBytes(validationType),Bytes.toBytes(UUID.random.toString),Bytes.toBytes(params))
    apiRequestTable.put(theput)
  }

  private def fetchHbase(key:String, keyType:String) = {
    val theget = new Get(Bytes.toBytes(key))
    // Any keyType other than "source" reads source_rule.
    val result = if(keyType == "source") sourceTable.get(theget) else sourceRuleTable.get(theget)
    val stringresult = Bytes.toString(result.value())
    // A key with no row has no rules
    if(stringresult == null) JNothing else parse(stringresult)
  }
}
