-- Content database of the BTS NDRC contest (asset databases/ndrc/learning_ndrc, built by
-- build-resources.sh with sqlite3). Category ids: 1 subjects root, 90 tips root, 80 past-papers root.
-- Media urls are relative to the media folder files/medias/ndrc, downloaded (styles.xml, GakDownloadableByPart.Ndrc).

BEGIN TRANSACTION;

-- state 2 = unlocked; nb_child = number of child categories
INSERT INTO category (id, parent_id, name, description, state, nb_child, position, position_label, metadata) VALUES
(1, 0, 'BTS NDRC', 'Les matières du BTS Négociation et digitalisation de la relation client', 2, 3, 1, '1', NULL),
(2, 1, 'Relation client', 'Accueil, satisfaction et fidélisation', 2, 0, 1, '1', '{"primaryColor":"8E24AA"}'),
(3, 1, 'Négociation', 'Préparer la vente et traiter les objections', 2, 0, 2, '2', '{"primaryColor":"0097A7"}'),
(4, 1, 'Digitalisation', 'La relation client à distance et en ligne', 2, 1, 3, '3', '{"primaryColor":"3F51B5"}'),
(5, 4, 'Réseaux sociaux et e-réputation', 'Animer une communauté et protéger son image', 2, 0, 1, '1', '{"primaryColor":"F4511E"}'),
(90, 0, 'Conseils', 'Conseils pour préparer les épreuves', 2, 0, 2, '2', NULL),
(80, 0, 'Annales', 'Sujets des sessions précédentes', 2, 2, 3, '3', NULL),
(81, 80, 'Épreuve E4 - Relation client et négociation-vente', 'Sujets et corrigés de l''épreuve E4', 2, 0, 1, '1', NULL),
(82, 80, 'Épreuve E5 - Relation client à distance et digitalisation', 'Sujets et corrigés de l''épreuve E5', 2, 0, 2, '2', NULL);

-- type: 1 image, 4 HTML
INSERT INTO media (id, name, type, url, metadata) VALUES
(1, 'Relation client', 1, '/images/relation_client.png', NULL),
(2, 'Négociation', 1, '/images/negociation.png', NULL),
(3, 'Digitalisation', 1, '/images/digitalisation.png', NULL),
(4, 'Réseaux sociaux', 1, '/images/reseaux_sociaux.png', NULL),
(5, 'Parcours client', 1, '/images/parcours_client.png', NULL),
(6, 'Chat en ligne', 1, '/images/chat.png', NULL),
(7, 'Courrier postal', 1, '/images/courrier.png', NULL),
(8, 'Catalogue papier', 1, '/images/catalogue.png', NULL),
(10, 'Les étapes de l''accueil client', 4, '/lessons/accueil_client.html', NULL),
(11, 'La fidélisation client', 4, '/lessons/fidelisation.html', NULL),
(12, 'Gérer un client mécontent', 4, '/lessons/client_mecontent.html', NULL),
(13, 'Préparer un entretien de vente', 4, '/lessons/preparer_vente.html', NULL),
(14, 'Traiter les objections', 4, '/lessons/objections.html', NULL),
(15, 'Les réseaux sociaux en relation client', 4, '/lessons/reseaux_sociaux.html', NULL),
(16, 'L''e-réputation', 4, '/lessons/e_reputation.html', NULL),
(17, 'Réussir l''épreuve E4', 4, '/tips/reussir_epreuve.html', NULL),
(18, 'Rédiger ses fiches de situations', 4, '/tips/fiches_situations.html', NULL);

INSERT INTO category_media (category_fk_id, media_fk_id, position, position_label) VALUES
(2, 1, 1, '1'),
(3, 2, 1, '1'),
(4, 3, 1, '1'),
(5, 4, 1, '1');

-- content_type: 1 text, 2 html (shown before a quiz of the category)
INSERT INTO category_explanation (id, category_fk_id, position, position_label, content, content_type) VALUES
(1, 2, 1, '1', '<p>Les quiz <b>Relation client</b> portent sur l''accueil, la satisfaction et la fidélisation.</p>', 2),
(2, 2, 2, '2', 'Une question rapporte un point quand toutes ses réponses sont justes.', 1);

-- lessons: image (list picture) first, then the HTML text
INSERT INTO lesson (id, category_fk_id, title, last_modified_timestamp, level, position, position_label, metadata) VALUES
(1, 2, 'Les étapes de l''accueil client', 1700000000000, 1, 1, '1', NULL),
(2, 2, 'La fidélisation client', 1700000000000, 2, 2, '2', NULL),
(3, 2, 'Gérer un client mécontent', 1700000000000, 3, 3, '3', NULL),
(4, 3, 'Préparer un entretien de vente', 1700000000000, 1, 1, '1', NULL),
(5, 3, 'Traiter les objections', 1700000000000, 2, 2, '2', NULL),
(6, 5, 'Les réseaux sociaux en relation client', 1700000000000, 1, 1, '1', NULL),
(7, 5, 'L''e-réputation', 1700000000000, 2, 2, '2', NULL),
(8, 90, 'Réussir l''épreuve E4', 1700000000000, 1, 1, '1', NULL),
(9, 90, 'Rédiger ses fiches de situations', 1700000000000, 1, 2, '2', NULL);

INSERT INTO lesson_media (lesson_fk_id, media_fk_id, position, position_label) VALUES
(1, 1, 1, '1'),
(1, 10, 2, '2'),
(2, 1, 1, '1'),
(2, 11, 2, '2'),
(3, 1, 1, '1'),
(3, 12, 2, '2'),
(4, 2, 1, '1'),
(4, 13, 2, '2'),
(5, 2, 1, '1'),
(5, 14, 2, '2'),
(6, 4, 1, '1'),
(6, 15, 2, '2'),
(7, 4, 1, '1'),
(7, 16, 2, '2'),
(8, 17, 1, '1'),
(9, 18, 1, '1');

-- type: 2 free, 3 premium; total_mark = one point per question
INSERT INTO quiz (id, name, description, pass_mark, type, nb_question, total_mark, level, metadata) VALUES
(1, 'Relation client : les fondamentaux', 'CRM, satisfaction, canaux et étapes de la vente', 4, 2, 7, 7, 1, NULL),
(2, 'La fidélisation', 'Outils de fidélisation et valeur client', 1, 2, 2, 2, 2, NULL),
(3, 'Gérer les réclamations', 'Traiter un client mécontent', 1, 3, 2, 2, 3, NULL),
(4, 'Préparer la vente', 'Motivations d''achat et questionnement', 1, 2, 2, 2, 1, NULL),
(5, 'Traiter les objections', 'Techniques de réponse aux objections', 1, 2, 2, 2, 2, NULL),
(6, 'Les réseaux sociaux', 'Choisir son réseau et animer une communauté', 1, 2, 2, 2, 1, NULL),
(7, 'E-réputation', 'Surveiller et protéger son image en ligne', 1, 2, 2, 2, 2, NULL);

INSERT INTO quiz_media (quiz_fk_id, media_fk_id, position, position_label) VALUES
(1, 1, 1, '1');

INSERT INTO category_quiz (category_fk_id, quiz_fk_id, position, position_label) VALUES
(2, 1, 1, '1'),
(2, 2, 2, '2'),
(2, 3, 3, '3'),
(3, 4, 1, '1'),
(3, 5, 2, '2'),
(5, 6, 1, '1'),
(5, 7, 2, '2');

INSERT INTO lesson_quiz (lesson_fk_id, quiz_fk_id, position, position_label) VALUES
(1, 1, 1, '1'),
(2, 2, 1, '1'),
(3, 3, 1, '1'),
(4, 4, 1, '1'),
(5, 5, 1, '1'),
(6, 6, 1, '1'),
(7, 7, 1, '1');

INSERT INTO question (id, title, level, metadata) VALUES
(1, 'Que signifie le sigle CRM ?', 1, NULL),
(2, 'Quels indicateurs mesurent la satisfaction ou la fidélité des clients ?', 1, NULL),
(3, 'Quel canal permet un échange en temps réel avec le client ?', 1, NULL),
(4, 'Quel sigle désigne l''indicateur qui mesure la probabilité qu''un client recommande l''entreprise ?', 1, NULL),
(5, 'Remettez dans l''ordre les étapes de l''entretien de vente.', 1, NULL),
(6, 'Complétez la phrase avec les bonnes méthodes.', 1, NULL),
(7, 'Complétez la phrase sur les types de clientèle.', 1, NULL),
(8, 'Quel outil récompense les achats répétés d''un client ?', 2, NULL),
(9, 'Un client achète chaque mois pour 50 € et reste client 4 ans.', 2, NULL),
(10, 'Face à un client mécontent, quelle est la première étape ?', 3, NULL),
(11, 'Quel sigle de trois lettres désigne l''indicateur de l''effort fourni par le client pour obtenir une réponse ?', 3, NULL),
(12, 'Que signifie la lettre S du sigle SONCAS ?', 1, NULL),
(13, 'Complétez la phrase sur les questions.', 1, NULL),
(14, 'Quelles techniques permettent de traiter une objection ?', 2, NULL),
(15, 'Comment appelle-t-on une objection qui cache le véritable motif de refus ?', 2, NULL),
(16, 'Quel réseau social est le plus tourné vers les relations professionnelles ?', 1, NULL),
(17, 'Quelles pratiques relèvent du community management ?', 1, NULL),
(18, 'Face à un avis négatif en ligne, que faut-il faire ?', 2, NULL),
(19, 'Complétez : la veille de ce qui se dit sur une marque en ligne s''appelle le social ...', 2, NULL);

INSERT INTO question_media (question_fk_id, media_fk_id, position, position_label) VALUES
(3, 5, 1, '1');

INSERT INTO quiz_question (quiz_fk_id, question_fk_id, position, position_label) VALUES
(1, 1, 1, '1'),
(1, 2, 2, '2'),
(1, 3, 3, '3'),
(1, 4, 4, '4'),
(1, 5, 5, '5'),
(1, 6, 6, '6'),
(1, 7, 7, '7'),
(2, 8, 1, '1'),
(2, 9, 2, '2'),
(3, 10, 1, '1'),
(3, 11, 2, '2'),
(4, 12, 1, '1'),
(4, 13, 2, '2'),
(5, 14, 1, '1'),
(5, 15, 2, '2'),
(6, 16, 1, '1'),
(6, 17, 2, '2'),
(7, 18, 1, '1'),
(7, 19, 2, '2');

-- type: 0 UserInput, 1 ExclusifChoice, 2 MultipleChoice
-- display_type: 0 QCM, 1 HiddenAnswers, 2 UserInput, 3 Puzzle, 4 QCMHoles, 5 Holes
-- holes are written [ANSWER] in the title; answer.hole_index gives the hole (0 = first)
-- puzzle: pieces are shown in answer.position order, each belongs at the place of its hole_index
INSERT INTO sub_question (id, question_fk_id, title, type, display_type, position, position_label, rating) VALUES
(1, 1, 'Choisissez une réponse.', 1, 0, 1, 'a', 1),
(2, 2, 'Plusieurs réponses sont possibles.', 2, 0, 1, 'a', 1),
(3, 3, 'Touchez l''image du canal.', 1, 1, 1, 'a', 1),
(4, 4, 'Saisissez le sigle.', 0, 2, 1, 'a', 1),
(5, 5, '1. [ANSWER] ; 2. [ANSWER] ; 3. [ANSWER] ; 4. [ANSWER]', 0, 3, 1, 'a', 1),
(6, 6, 'La méthode [ANSWER] structure un argument et la méthode [ANSWER] révèle les motivations d''achat.', 0, 4, 1, 'a', 1),
(7, 7, 'Le B2B désigne la vente aux [ANSWER] et le B2C la vente aux [ANSWER].', 0, 5, 1, 'a', 1),
(8, 8, 'Choisissez une réponse.', 1, 0, 1, 'a', 1),
(9, 9, 'Il dépense [ANSWER] € par an, soit une valeur client de [ANSWER] € sur la durée.', 0, 5, 1, 'a', 1),
(20, 9, 'Quelles actions favorisent sa fidélité ?', 2, 0, 2, 'b', 1),
(10, 10, 'Choisissez une réponse.', 1, 0, 1, 'a', 1),
(11, 11, 'Saisissez le sigle.', 0, 2, 1, 'a', 1),
(12, 12, 'Choisissez une réponse.', 1, 0, 1, 'a', 1),
(13, 13, 'Une question [ANSWER] laisse le client s''exprimer librement ; une question [ANSWER] appelle une réponse par oui ou non.', 0, 4, 1, 'a', 1),
(14, 14, 'Plusieurs réponses sont possibles.', 2, 0, 1, 'a', 1),
(15, 15, 'Choisissez une réponse.', 1, 0, 1, 'a', 1),
(16, 16, 'Choisissez une réponse.', 1, 0, 1, 'a', 1),
(17, 17, 'Plusieurs réponses sont possibles.', 2, 0, 1, 'a', 1),
(18, 18, 'Choisissez une réponse.', 1, 0, 1, 'a', 1),
(19, 19, 'Saisissez le mot anglais.', 0, 2, 1, 'a', 1);

INSERT INTO sub_question_media (sub_question_fk_id, media_fk_id, position, position_label) VALUES
(4, 5, 1, '1');

INSERT INTO answer (id, sub_question_fk_id, content, is_valid, position, position_label, hole_index) VALUES
(1, 1, 'Customer Relationship Management', 1, 1, 'A', 0),
(2, 1, 'Client Retail Marketing', 0, 2, 'B', 0),
(3, 1, 'Commercial Return Model', 0, 3, 'C', 0),
(4, 2, 'Le taux de réclamation', 1, 1, 'A', 0),
(5, 2, 'Le taux de recommandation', 1, 2, 'B', 0),
(6, 2, 'Le chiffre d''affaires d''un concurrent', 0, 3, 'C', 0),
(7, 2, 'Le nombre de salariés', 0, 4, 'D', 0),
(8, 3, 'Chat en ligne', 1, 1, 'A', 0),
(9, 3, 'Courrier postal', 0, 2, 'B', 0),
(10, 3, 'Catalogue papier', 0, 3, 'C', 0),
(11, 4, 'NPS', 1, 1, 'A', 0),
(12, 5, 'Prise de contact', 1, 3, 'C', 0),
(13, 5, 'Découverte des besoins', 1, 1, 'A', 1),
(14, 5, 'Argumentation', 1, 4, 'D', 2),
(15, 5, 'Conclusion', 1, 2, 'B', 3),
(16, 6, 'CAP', 1, 1, 'A', 0),
(17, 6, 'SWOT', 0, 2, 'B', 0),
(18, 6, 'SONCAS', 1, 3, 'C', 1),
(19, 6, 'PESTEL', 0, 4, 'D', 1),
(20, 7, 'entreprises', 1, 1, 'A', 0),
(21, 7, 'consommateurs', 1, 2, 'B', 1),
(22, 8, 'La carte de fidélité', 1, 1, 'A', 0),
(23, 8, 'La prospection téléphonique', 0, 2, 'B', 0),
(24, 8, 'Le publipostage de masse', 0, 3, 'C', 0),
(25, 9, '600', 1, 1, 'A', 0),
(26, 9, '2400', 1, 2, 'B', 1),
(27, 20, 'Un programme de points', 1, 1, 'A', 0),
(28, 20, 'Un service après-vente réactif', 1, 2, 'B', 0),
(29, 20, 'Une hausse de prix non annoncée', 0, 3, 'C', 0),
(30, 10, 'Écouter sans interrompre', 1, 1, 'A', 0),
(31, 10, 'Proposer tout de suite un geste commercial', 0, 2, 'B', 0),
(32, 10, 'Justifier la position de l''entreprise', 0, 3, 'C', 0),
(33, 11, 'CES', 1, 1, 'A', 0),
(34, 12, 'Sécurité', 1, 1, 'A', 0),
(35, 12, 'Service', 0, 2, 'B', 0),
(36, 12, 'Simplicité', 0, 3, 'C', 0),
(37, 13, 'ouverte', 1, 1, 'A', 0),
(38, 13, 'fermée', 0, 2, 'B', 0),
(39, 13, 'fermée', 1, 3, 'C', 1),
(40, 13, 'ouverte', 0, 4, 'D', 1),
(41, 14, 'Le « oui, mais »', 1, 1, 'A', 0),
(42, 14, 'La reformulation', 1, 2, 'B', 0),
(43, 14, 'Ignorer l''objection', 0, 3, 'C', 0),
(44, 14, 'Le retournement', 1, 4, 'D', 0),
(45, 15, 'Une objection prétexte', 1, 1, 'A', 0),
(46, 15, 'Une objection technique', 0, 2, 'B', 0),
(47, 15, 'Une objection fondée', 0, 3, 'C', 0),
(48, 16, 'LinkedIn', 1, 1, 'A', 0),
(49, 16, 'Snapchat', 0, 2, 'B', 0),
(50, 16, 'TikTok', 0, 3, 'C', 0),
(51, 17, 'Répondre aux commentaires', 1, 1, 'A', 0),
(52, 17, 'Animer une communauté', 1, 2, 'B', 0),
(53, 17, 'Supprimer tous les avis négatifs', 0, 3, 'C', 0),
(54, 18, 'Répondre rapidement et poliment', 1, 1, 'A', 0),
(55, 18, 'L''ignorer', 0, 2, 'B', 0),
(56, 18, 'Publier de faux avis positifs', 0, 3, 'C', 0),
(57, 19, 'listening', 1, 1, 'A', 0);

INSERT INTO answer_media (answer_fk_id, media_fk_id, position, position_label) VALUES
(8, 6, 1, '1'),
(9, 7, 1, '1'),
(10, 8, 1, '1');

-- content_type: 0 media (explanation_media), 1 text, 2 html
INSERT INTO explanation (id, sub_question_fk_id, position, position_label, content, content_type) VALUES
(1, 1, 1, '1', 'Le CRM (Customer Relationship Management) centralise les informations et l''historique de chaque client.', 1),
(2, 2, 1, '1', 'Le <b>taux de réclamation</b> et le <b>taux de recommandation</b> (NPS) renseignent sur la satisfaction ; les autres chiffres non.', 2),
(3, 3, 1, '1', NULL, 0),
(4, 3, 2, '2', 'Le chat en ligne permet une réponse immédiate ; le courrier et le catalogue sont des canaux différés.', 1),
(5, 4, 1, '1', 'Le NPS (Net Promoter Score) mesure la propension à recommander l''entreprise.', 1),
(6, 5, 1, '1', 'Prise de contact, découverte des besoins, argumentation puis conclusion.', 1),
(7, 6, 1, '1', 'CAP : Caractéristique, Avantage, Preuve. SONCAS : Sécurité, Orgueil, Nouveauté, Confort, Argent, Sympathie.', 1),
(8, 7, 1, '1', 'B2B : business to business ; B2C : business to consumer.', 1),
(9, 8, 1, '1', 'La carte de fidélité récompense les achats répétés.', 1),
(10, 9, 1, '1', '50 € x 12 = 600 € par an ; 600 € x 4 = 2 400 €.', 1),
(11, 20, 1, '1', 'Un programme de points et un SAV réactif fidélisent ; une hausse de prix cachée fait fuir.', 1),
(12, 10, 1, '1', 'Il faut d''abord laisser le client exprimer son mécontentement.', 1),
(13, 11, 1, '1', 'Le <i>Customer Effort Score</i> mesure la facilité à obtenir une réponse.', 2),
(14, 12, 1, '1', 'SONCAS : Sécurité, Orgueil, Nouveauté, Confort, Argent, Sympathie.', 1),
(15, 13, 1, '1', 'Question ouverte : réponse libre ; question fermée : oui ou non.', 1),
(16, 14, 1, '1', 'Le « oui, mais », la reformulation et le retournement répondent à l''objection sans l''ignorer.', 1),
(17, 15, 1, '1', 'L''objection prétexte masque le vrai motif ; il faut le faire émerger par le questionnement.', 1),
(18, 16, 1, '1', 'LinkedIn est le réseau social professionnel.', 1),
(19, 17, 1, '1', 'Supprimer les avis négatifs nuit à la crédibilité de la marque.', 1),
(20, 18, 1, '1', 'Une réponse rapide et polie montre que l''entreprise écoute ses clients.', 1),
(21, 19, 1, '1', 'Le social listening consiste à écouter les conversations en ligne sur la marque.', 1);

INSERT INTO explanation_media (explanation_fk_id, media_fk_id, position, position_label) VALUES
(3, 5, 1, '1');

-- type (QuizGenType): 1 MEGA, 2 SIMPLE, 3 MINI, 4 CATEGORY, 5 LEVEL.
-- MINI and SIMPLE draw their questions from assets/generator/ndrc/mini_quiz.json (entry of index id - 1).
-- LEVEL quizzes are named by their level number ('1', '2', '3'): the level pages read it as an int.
INSERT INTO generated_quiz (id, name, description, pass_mark, type, nb_question, total_mark, level, metadata) VALUES
(1, 'Mini-quiz', 'Quatre questions pour réviser tous les thèmes', 2, 3, 4, 4, NULL, NULL),
(2, 'Quiz express', 'Une question par thème', 2, 2, 3, 3, NULL, NULL),
(3, 'Examen blanc', 'Dix questions tirées de tous les thèmes, comme le jour de l''examen', 5, 1, 10, 10, NULL, NULL),
(4, 'Quiz par thèmes', 'Six questions réparties sur les thèmes choisis', 3, 4, 6, 6, NULL, NULL),
(5, '1', 'Questions de niveau 1', 3, 5, 5, 5, 1, NULL),
(6, '2', 'Questions de niveau 2', 3, 5, 5, 5, 2, NULL),
(7, '3', 'Questions de niveau 3', 1, 5, 2, 2, 3, NULL);

INSERT INTO generated_quiz_media (generated_quiz_fk_id, media_fk_id, position, position_label) VALUES
(3, 5, 1, '1');

INSERT INTO category_generated_quiz (category_fk_id, generated_quiz_fk_id) VALUES
(2, 1),
(3, 1),
(5, 1),
(2, 2),
(3, 2),
(5, 2),
(2, 3),
(3, 3),
(5, 3),
(2, 4),
(3, 4),
(5, 4),
(2, 5),
(3, 5),
(5, 5),
(2, 6),
(3, 6),
(5, 6),
(2, 7),
(3, 7),
(5, 7);

COMMIT;
