package com.evdabex.aliveecg.kardiav2.model.profile

/*
* Base type of the sub items shown under a medical condition item.
* */
abstract class SubMedicalConditionItem()
