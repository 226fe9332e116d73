/*
 * Pairs one Farm with the set of IdmNode entries belonging to it, and its validation annotations
 * require both to be present and the set to be non-empty. Equality and hash code use both fields,
 * so two instances match only when their farms are equal (compared by name alone) and their node
 * sets are equal.
 */
package com.zallador.sci.idm.farms.model;

import java.util.Collections;
import java.util.Set;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

public class ClusterFarm {
	@NotNull
	private Farm farm;
	
	@NotNull @NotEmpty
	private Set<IdmNode> nodes;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((farm == null) ? 0 : farm.hashCode());
		result = prime * result + ((nodes == null) ? 0 : nodes.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because this uses instanceof rather than a class comparison, a subclass instance can
		// compare equal to a plain ClusterFarm.
		if (!(obj instanceof ClusterFarm))
			return false;
		ClusterFarm other = (ClusterFarm) obj;
		if (farm == null) {
			if (other.farm != null)
				return false;
		} else if (!farm.equals(other.farm))
			return false;
		if (nodes == null) {
			if (other.nodes != null)
				return false;
		} else if (!nodes.equals(other.nodes))
			return false;
		return true;
	}

	public void setFarm(Farm farm) {
		this.farm = farm;
	}

	public void setNodes(Set<IdmNode> nodes) {
		this.nodes = nodes;
	}

	public Farm getFarm() {
		return farm;
	}

	public Set<IdmNode> getNodes() {
		return nodes;
	}
	
	public ClusterFarm() {}
	
	public ClusterFarm (Farm farm, IdmNode node) {
		this.farm = farm;
		// Collections.singleton returns an immutable one-element set, so calling getNodes().add on
		// an instance built this way throws UnsupportedOperationException.
		this.nodes = Collections.singleton(node);
	}
	
	public ClusterFarm (Farm farm, Set<IdmNode> nodes) {
		this.farm = farm;
		this.nodes = nodes;
	}
}
