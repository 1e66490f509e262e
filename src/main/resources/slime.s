# The village slime: a random fight against 2-3 slimes (fleeing allowed).
battle 0 3 2 - -1 0
