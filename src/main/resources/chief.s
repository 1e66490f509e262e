# Village chief: the quest panel, a skill lesson, the paid chest.
say 村长 年轻人，村外的森林最近不太平，出门要小心。
choice 关于魔盒|学习技能|智力宝箱|离开
if optionIndex == 0 box
if optionIndex == 1 lesson
if optionIndex == 2 chest
end
:box
info 失落的魔盒 村里供奉的魔盒被盗走了，去村外的森林寻找线索。
end
:lesson
if skillGiven == 1 taught
skill 0 19
set skillGiven 1
say 村长 这招“重斩”你拿去用吧。
end
:taught
say 村长 我会的已经都教给你了。
end
:chest
sms 21
if isSend == 0 opened
say 村长 宝箱打不开，下次再说吧。
end
:opened
stone 0 1
