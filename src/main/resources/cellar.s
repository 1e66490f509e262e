# The cellar slime: a scripted fight (no fleeing) against two slimes; the leader heals once.
boss 0 - 20 1 50 1 0
battle 3 3 2 /cellarwin.s 33 0
