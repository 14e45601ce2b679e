// Stand-in for the AWS IoT control-plane client: a registry of things, kept in this process for
// its lifetime. createThing registers (or, for a name already taken, updates) a thing,
// attachPrincipalPolicy records the policy on the principal, and attachThingPrincipal binds a
// principal to an existing thing.
package com.amazonaws.services.iot;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.services.iot.model.AttachPrincipalPolicyRequest;
import com.amazonaws.services.iot.model.AttachThingPrincipalRequest;
import com.amazonaws.services.iot.model.CreateThingRequest;
import com.amazonaws.services.iot.model.CreateThingResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AWSIotClient {

    private static final class Thing {
        String typeName;
        Map<String, String> attributes;
        final Set<String> principals = new HashSet<String>();
    }

    private static final Map<String, Thing> THINGS = new HashMap<String, Thing>();
    private static final Map<String, Set<String>> POLICIES = new HashMap<String, Set<String>>();

    /** The registry signs nothing, so the credentials are not needed. */
    public AWSIotClient(CognitoCachingCredentialsProvider credentialsProvider) {
    }

    public CreateThingResult createThing(CreateThingRequest request) {
        synchronized (THINGS) {
            Thing thing = THINGS.get(request.getThingName());
            if (thing == null) {
                thing = new Thing();
                THINGS.put(request.getThingName(), thing);
            }
            // A taken name is overwritten; the real service throws ResourceAlreadyExistsException
            // when the configuration differs.
            thing.typeName = request.getThingTypeName();
            thing.attributes = request.getAttributePayload() == null
                    ? new HashMap<String, String>()
                    : new HashMap<String, String>(request.getAttributePayload().getAttributes());
        }
        return new CreateThingResult(request.getThingName(),
                "arn:aws:iot:us-east-1:000000000000:thing/" + request.getThingName());
    }

    public void attachPrincipalPolicy(AttachPrincipalPolicyRequest request) {
        synchronized (THINGS) {
            Set<String> policies = POLICIES.get(request.getPrincipal());
            if (policies == null) {
                policies = new HashSet<String>();
                POLICIES.put(request.getPrincipal(), policies);
            }
            policies.add(request.getPolicyName());
        }
    }

    /** Fails when the thing was never created. */
    public void attachThingPrincipal(AttachThingPrincipalRequest request) {
        synchronized (THINGS) {
            Thing thing = THINGS.get(request.getThingName());
            if (thing == null) {
                // The real client throws ResourceNotFoundException here, not
                // IllegalArgumentException.
                throw new IllegalArgumentException("Thing " + request.getThingName() + " does not exist");
            }
            thing.principals.add(request.getPrincipal());
        }
    }
}
