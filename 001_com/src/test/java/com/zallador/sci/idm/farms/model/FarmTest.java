/*
 * Tests how a Farm derives its type and lock state from its name, and how ClusterFarm equality
 * combines the farm name with the set of IdmNode names.
 */
package com.zallador.sci.idm.farms.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

public class FarmTest {

	@Test
	public void typeAndLockComeFromTheNameUnlessATypeIsGiven() {
		// The type comes from the name's prefix in either case: a Sandbox farm starts unlocked,
		// while a Premium one starts locked.
		Farm sandbox = new Farm("Sandbox-eu", "10.5");
		assertEquals(FarmType.Sandbox, sandbox.getFarmType());
		assertFalse(sandbox.isLocked());
		Farm premium = new Farm("premium-us", "10.5");
		assertEquals(FarmType.Premium, premium.getFarmType());
		assertTrue(premium.isLocked());
		// A name with no known prefix, and a null name, both give Prospect.
		assertEquals(FarmType.Prospect, new Farm("eu-1", "10.5").getFarmType());
		assertEquals(FarmType.Prospect, new Farm(null, "10.5").getFarmType());

		// An explicit type wins over the prefix of the name.
		Farm explicit = new Farm("trial-eu", "10.5", true, 5, FarmType.Dedicated);
		assertEquals(FarmType.Dedicated, explicit.getFarmType());
		assertTrue(explicit.isLocked());

		Farm renamed = new Farm();
		renamed.setFarmName("paid-1");
		assertEquals(FarmType.Paid, renamed.getFarmType());
		// After a second rename to a trial name the type stays Paid.
		renamed.setFarmName("trial-1");
		assertEquals(FarmType.Paid, renamed.getFarmType());
		// Trial has no down size.
		assertNull(FarmType.Trial.getDownSize());
	}

	@Test
	public void clusterFarmsAreEqualByFarmNameAndNodes() {
		ClusterFarm one = new ClusterFarm(new Farm("paid-1", "10.5"), new IdmNode("node-a"));
		// The version differs and the node comes as a set instead of a single node, yet the two
		// are equal with equal hash codes. Only the farm name and the node set count.
		ClusterFarm same = new ClusterFarm(new Farm("paid-1", "11"), Set.of(new IdmNode("node-a")));
		ClusterFarm otherNodes = new ClusterFarm(new Farm("paid-1", "10.5"), Set.of(new IdmNode("node-a"), new IdmNode("node-b")));

		assertEquals(one, same);
		assertEquals(one.hashCode(), same.hashCode());
		assertNotEquals(one, otherNodes);
		assertNotEquals(one, new ClusterFarm(new Farm("paid-2", "10.5"), new IdmNode("node-a")));
		// Two farms built with no arguments are equal.
		assertEquals(new ClusterFarm(), new ClusterFarm());
	}
}
