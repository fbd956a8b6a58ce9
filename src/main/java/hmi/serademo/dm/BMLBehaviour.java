/*
 * A behaviour class whose prepare and execute both do nothing, so selecting it in a template has
 * no effect.
 */
package hmi.serademo.dm;

import hmi.flipper.behaviourselection.behaviours.BehaviourClass;

import java.util.ArrayList;

public class BMLBehaviour implements BehaviourClass
{
    public void prepare(ArrayList<String> argNames, ArrayList<String> argValues){}
    
    public void execute(ArrayList<String> argNames, ArrayList<String> argValues)
    {
        //TODO: We should fill this in
    }
}
