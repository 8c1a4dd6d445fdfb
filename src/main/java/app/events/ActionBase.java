/*
 * Declares an empty subclass of BaseModel that adds no fields or behaviour.
 */
package app.events;

import model.BaseModel;

public class ActionBase extends BaseModel {

}
