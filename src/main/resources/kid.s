# The wandering child: a line, then a scripted run.
say 小孩 骑士哥哥，带我去冒险吧！
say 小孩 我先去那边等你！
walk 小孩 3 6 wait
