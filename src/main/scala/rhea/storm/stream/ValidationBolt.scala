package rhea.storm.stream

import java.util.{Map => JMap}

import backtype.storm.task.{OutputCollector, TopologyContext}
import backtype.storm.topology.OutputFieldsDeclarer
import backtype.storm.topology.base.BaseRichBolt
import backtype.storm.tuple.{Tuple, Values}
import org.json4s._
import org.json4s.jackson.JsonMethods._

import JsonAST.JValue
import ApiValidation._

class ValidationBolt extends BaseRichBolt {
  var collector: OutputCollector = _

  def prepare(config: JMap[_, _], context: TopologyContext, collector: OutputCollector){
    this.collector = collector
   
  }  

  override def execute(tuple: Tuple) {

	//parse the json
	val stringValue = new String(tuple.getBinary(0), "UTF-8")

	/**
	 * The cast assumes the message is a JSON object; an array or scalar throws here.
	 */
	val jsonParsedBoltValue = parse(stringValue).values.asInstanceOf[Map[String,Any]]

	/**
	 * Missing API_KEY or SOURCE_ID makes get throw. SOURCE_ID is concatenated as-is, so key "abc"
	 * with source 7 gives "abc::7".
	 */
	val userKey = jsonParsedBoltValue.get("API_KEY").get.asInstanceOf[String] + "::" + jsonParsedBoltValue.get("SOURCE_ID").get

	/* Look up the endpoint's metadata and validation rules by userKey */
	val parsedResults:JValue = HbaseCommunicator.getSource(userKey)
 
	// Every rule is checked, and a single failure marks the whole message as failed.
	var validation = true
	parsedResults.children.foreach({p =>	  
	  // Compact rendering quotes strings, so quotes are stripped to get the bare name. A JSON
	  // number is validated as its text.
	  val value = jsonParsedBoltValue.getOrElse(compact(render((p \ "key_name"))).replace("\"", ""), compact(render((p \ "default_value"))).replace("\"", "")).toString
        
	  if (!validate(value, compact(render((p \ "field_type"))).replace("\"",""), p)) {
            validation = false
          }
	})           

	// One row is written per message.
	if (validation) {
            HbaseCommunicator.addRow("actual", stringValue, "success")
          }
          else {
            HbaseCommunicator.addRow("actual", stringValue, "failed")
          }	                 

    collector.emit(tuple, new Values(tuple.getBinary(0)))
    collector.ack(tuple)
  }

  def declareOutputFields(declarer: OutputFieldsDeclarer) {
  }

}
