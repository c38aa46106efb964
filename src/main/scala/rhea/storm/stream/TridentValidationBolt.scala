package rhea.storm.stream

import backtype.storm.tuple.Values
import com.redis._
import org.json4s._
import org.json4s.jackson.JsonMethods._
import storm.trident.operation.{TridentCollector, BaseFunction}
import storm.trident.tuple.TridentTuple

/**
 * Validation bolt which does validations on the incoming message
 *
 */
class TridentValidationBolt extends BaseFunction {
  def execute(tuple: TridentTuple, collector: TridentCollector): Unit = {

    // A new Redis connection is opened for every tuple and closed at its end.
    val redisClient = new RedisClient("localhost", 6379)
    
    // Parse the message json string to Json object. boltValue corresponds to the json message received from kafka
    val jsonParsedBoltValue = parse(tuple.getString(0)).values.asInstanceOf[Map[String, Any]]
    
    // Generate user key, which is a combination of api key and source id
    val userKey = jsonParsedBoltValue.get("API_KEY").get.asInstanceOf[String] + "::" + jsonParsedBoltValue.get("SOURCE_ID").get
    // The key looks like "abc::7". A message without API_KEY or SOURCE_ID throws
    // NoSuchElementException.
    val source = HbaseCommunicator.getSource(userKey)
    val sourceRule = HbaseCommunicator.getSourceRule(userKey)

    // Iterating through hbase data for field validation
    var validation = true
    // Every field is checked, and a single failure marks the whole message as failed.
    for(p <- source.children) {
      // A missing field falls back to default_value; a JSON number is validated as its text.
      val value = jsonParsedBoltValue.getOrElse(compact(render(p \ "key_name")).replace("\"", ""), compact(render(p \ "default_value")).replace("\"", ""))
      if(!ApiValidation.validate(value.toString, compact(render(p \ "field_type")).replace("\"", ""), p)) {
        validation = false
      }
    }
    
    // Adding api request to hbase for tracking
    if(validation) 
    {
      // Every request goes into row "actual" under the family success or failed.
      HbaseCommunicator.addRow("actual", tuple.getString(0), "success")
      redisClient.incr("success")

    } else {
      HbaseCommunicator.addRow("actual", tuple.getString(0), "failed")
      redisClient.incr("failed")
    }


    // Executing custom rules on fields
    for(rule <- sourceRule.children) {
      val fieldName = compact(render(rule \ "name")).replace("\"", "")
      // The rule's field must be in the message, or this throws.
      val value = jsonParsedBoltValue.get(fieldName).get.toString

      // Each rule emits three one-field tuples: the value, the rule value and the action.
      collector.emit(new Values(value))
      collector.emit(new Values(compact(render(rule \ "value")).replace("\"", "")))

      // Every action, "=" or any other, is an equality test; a match is pushed onto the Redis list
      // named by userKey.
      compact(render(rule \ "action")).replace("\"", "") match {
        case "=" => if(value == compact(render(rule \ "value")).replace("\"", ""))
          redisClient.lpush(userKey, "Rule matches for " + fieldName + " and value " + value)
        case _ => if(value == compact(render(rule \ "value")).replace("\"", ""))
          redisClient.lpush(userKey, "Rule matches for " + fieldName + " and value " + value)
      }
      // The action is emitted unstripped, so a string action keeps its quotes.
      collector.emit(new Values(compact(render(rule \ "action"))))
    }
    redisClient.disconnect

  }
}
