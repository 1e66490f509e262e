# Smith: the equipment shop and the magic-stone compose list.
say 铁匠 好的武器是骑士的生命。要点什么？
choice 购买装备|合成魔石|离开
if optionIndex == 0 buy
if optionIndex == 1 compose
end
:buy
shop 0 0 1 5 6 10 11 15 16 20 21 25 26 31
end
:compose
stones
